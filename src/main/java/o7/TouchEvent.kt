package o7

import android.view.MotionEvent
import rs.lib.mp.pixi.PointerEvent

/**
 * A touch from the system as a pointer event of the stage: a press, a move or a release (a
 * cancelled touch too) where the MotionEvent was, at [time]. It copies what it needs, so the
 * MotionEvent may be recycled.
 */
class TouchEvent(event: MotionEvent, val time: Long) : PointerEvent(typeOf(event), event.x, event.y) {
    private companion object {
        fun typeOf(event: MotionEvent): String = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> DOWN
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> UP
            else -> MOVE
        }
    }
}
