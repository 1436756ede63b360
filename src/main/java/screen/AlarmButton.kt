package screen

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Rectangle

/**
 * A square that answers a tap (press and release on it).
 */
class AlarmButton : Container() {
    init {
        name = "alarmButton"
        setInteractive(true)
        hitRect = Rectangle(0f, 0f, SIZE, SIZE)
    }

    fun onTap(action: () -> Unit) {
        // Only a release whose target is the button counts; one bubbling up from a child does not.
        onMotion.add { e -> if (e.isUp() && e.target === this) action() }
    }

    companion object {
        const val SIZE = 96f
    }
}
