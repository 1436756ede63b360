package ui.comments.viewmodel

import g4.f_2
import rs.lib.mp.event.Event

/**
 * Event listener that resumes the held continuation with Unit.
 */
internal class ResumeOnEventB(
    private val continuation: f_2<Unit>,
) : (Event) -> Unit {
    override fun invoke(p1: Event) {
        continuation.b(Unit)
    }
}
