package app.labels

import rs.lib.mp.pixi.DisplayObject

/**
 * A label of the weather screen: a display object that shows one value of the host's moment. The
 * host is handed in before the display is first asked for.
 */
abstract class BaseLabel {
    /**
     * Must be set before any member reads it; a lateinit read before that throws.
     */
    lateinit var host: LabelHost

    abstract fun init()

    abstract fun dispose()

    abstract fun getDisplay(): DisplayObject

    /**
     * Applies the host's current label color and alpha.
     */
    abstract fun updateColors()

    /**
     * Shows the host's moment as it is now.
     */
    abstract fun update()
}
