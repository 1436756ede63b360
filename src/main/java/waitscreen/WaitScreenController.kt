package waitscreen

import render.Renderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorRect
import w6.UiWindow

/**
 * Shows the wait screen, a dark cover the size of the renderer's stage, as the stage's window
 * while what it shows loads; dispose() takes it away.
 */
class WaitScreenController(private val renderer: Renderer) {
    private val window = UiWindow()
    private val cover = ColorRect()

    var name: String = ""
        set(value) {
            field = value
            window.name = "$value wait screen"
        }

    private val resizeListener = EventListener<Any> { updateSize() }

    init {
        // All four vertices get one colour, so the cover is flat, without a gradient.
        for (i in 0..3) cover.setVertexColor(i, 0xFF202830.toInt())
        window.addChild(cover)
        // Opened before sizing, since the size is read from the stage.
        window.open(renderer.stage)
        updateSize()
        // The listener is kept in a field so dispose() removes the same one.
        renderer.stage.resizeEvent.add(resizeListener)
    }

    fun dispose() {
        renderer.stage.resizeEvent.remove(resizeListener)
        window.close()
    }

    private fun updateSize() {
        cover.setSize(renderer.stage.screenWidth, renderer.stage.screenHeight)
    }
}
