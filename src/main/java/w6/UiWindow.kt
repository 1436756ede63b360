package w6

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Stage

/**
 * A window over a stage, such as a wait screen: open() puts it on top of the stage as the stage's
 * active window, close() takes it away.
 */
open class UiWindow : Container() {
    fun open(stage: Stage) {
        stage.addChild(this)
        // The window opened last becomes the active one.
        stage.uiManager.activeWindow = this
    }

    fun close() {
        val stage = stage ?: return
        // Closing an older window leaves a newer active window in place.
        if (stage.uiManager.activeWindow === this) stage.uiManager.activeWindow = null
        stage.removeChild(this)
    }
}
