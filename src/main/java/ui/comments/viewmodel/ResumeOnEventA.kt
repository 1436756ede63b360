/*
 * Event listener that resumes the suspended coroutine with Unit when the event fires.
 */
package ui.comments.viewmodel

import kotlin.coroutines.resume
import rs.lib.mp.event.Event

internal class ResumeOnEventA(
    private val continuation: kotlin.coroutines.Continuation<Unit>,
) : (Event) -> Unit {
    override fun invoke(p1: Event) {
        continuation.resume(Unit)
    }
}
