package f6

import android.opengl.GLSurfaceView

/**
 * Work for the GL thread of a view: actions run there in the order queued (an action put first
 * runs before those waiting), even while the view is paused.
 */
class EventQueue(private val glView: GLSurfaceView) {
    private val actions = ArrayDeque<() -> Unit>()
    private var isDrainQueued = false
    private var isDisposed = false

    /**
     * Runs on the GL thread; each action runs outside the lock, so actions can queue more.
     */
    private val drain = Runnable {
        while (true) {
            val action = synchronized(actions) {
                val next = actions.removeFirstOrNull()
                // Cleared under the same lock as the empty check, so an action added afterwards
                // posts a new drain and none is lost.
                if (next == null) isDrainQueued = false
                next
            } ?: break
            action()
        }
    }

    fun add(action: () -> Unit) {
        queue { actions.addLast(action) }
    }

    fun addFirst(action: () -> Unit) {
        queue { actions.addFirst(action) }
    }

    /**
     * No more actions are taken; with [clear], those waiting are dropped too.
     */
    fun dispose(clear: Boolean) {
        synchronized(actions) {
            isDisposed = true
            if (clear) actions.clear()
        }
    }

    private fun queue(put: () -> Unit) {
        val isNewDrain = synchronized(actions) {
            // After dispose nothing is queued; actions already waiting still run unless cleared.
            if (isDisposed) return
            put()
            val wasQueued = isDrainQueued
            isDrainQueued = true
            !wasQueued
        }
        // At most one drain is posted while one is pending.
        if (isNewDrain) glView.queueEvent(drain)
    }
}
