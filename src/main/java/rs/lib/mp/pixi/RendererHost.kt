package rs.lib.mp.pixi

/**
 * What an app keeps beside a renderer for its scenes; a [Factory] makes one for each renderer.
 */
interface RendererHost {
    val renderer: MpPixiRenderer

    fun interface Factory {
        /**
         * Called with the renderer that the new host sits beside.
         */
        fun create(renderer: MpPixiRenderer): RendererHost
    }
}
