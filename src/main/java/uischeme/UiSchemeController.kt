package uischeme

import landscape.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import w6.UiManager
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Keeps the stage's controls readable over the landscape: from start() on, they are drawn for a
 * dark background while the sun is below the horizon.
 */
class UiSchemeController(private val uiManager: UiManager, private val host: LandscapeHost) {
    private val changeListener = EventListener<DeltaEvent> { e ->
        val delta = e.delta as LandscapeContextDelta
        // Only a change of light can change the scheme; other context changes are ignored.
        if (delta.light) update()
    }

    fun start() {
        host.context.onChange.add(changeListener)
        update()
    }

    fun dispose() {
        host.context.onChange.remove(changeListener)
    }

    private fun update() {
        // Below zero only: a sun exactly on the horizon still counts as light.
        uiManager.theme.isDark = host.context.astroModel.sunMoonState.sunPosition.elevation < 0
    }
}
