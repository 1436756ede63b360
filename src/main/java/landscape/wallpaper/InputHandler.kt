package landscape.wallpaper

import android.os.SystemClock
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.PointerEvent

/**
 * Taps on the wallpaper's HUD: a press then a release make a tap, and a second tap soon after the
 * first (a double tap) opens the alarm list, as the landscape's clock does.
 */
class InputHandler(private val screen: LandscapeScreenBase) : EventListener<PointerEvent> {
    private var isPressed = false

    /**
     * When the last single tap was, 0 for none.
     */
    private var lastTapTime = 0L

    override fun onEvent(e: PointerEvent) {
        if (e.isDown()) {
            isPressed = true
            return
        }
        // A release with no press before it, or any other event, is ignored.
        if (!e.isUp() || !isPressed) return
        isPressed = false
        val now = SystemClock.uptimeMillis()
        // Two taps at most 400 ms apart open the list; the pair is then cleared, so a third tap
        // starts anew.
        if (lastTapTime != 0L && now - lastTapTime <= DOUBLE_TAP_MS) {
            lastTapTime = 0L
            screen.landscapeController.alarmClock.openAlarmList()
            return
        }
        lastTapTime = now
    }

    private companion object {
        const val DOUBLE_TAP_MS = 400L
    }
}
