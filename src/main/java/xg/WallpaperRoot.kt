package xg

import render.Renderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.display.LayoutBox

/**
 * The wallpaper's root box on the stage. It holds the [viewport] that the home screen's pages
 * scroll and whether the lock screen is over the wallpaper; [onChange] tells when either changes.
 * The stage runs while the root is enabled.
 */
class WallpaperRoot : LayoutBox() {
    val onChange = EventStream<Event>()

    val viewport = Viewport()

    var isKeyguardLocked = false
        set(value) {
            // Setting the same value fires nothing.
            if (field == value) return
            field = value
            // Both changes fire the same event, so listeners read both values again.
            onChange.dispatch(Event(Event.changeType()))
        }

    init {
        name = "wallpaper_root"
    }

    /**
     * Starts or pauses the stage's renderer (and so its sounds).
     */
    fun setEnabled(enabled: Boolean) {
        (requireStage().renderer as Renderer).setPaused(!enabled)
    }

    /**
     * Where the home screen is scrolled: [offset] runs from 0 at its first page to 1 at its last.
     */
    inner class Viewport {
        var offset = 0f
            private set

        /**
         * The offset changes only through here, so each change is dispatched.
         */
        fun setOffset(value: Float) {
            if (offset == value) return
            offset = value
            onChange.dispatch(Event(Event.changeType()))
        }
    }
}
