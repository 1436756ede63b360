/*
 * Stand-in for the GL renderer of the display tree. There is no GL context under Robolectric:
 * this renderer keeps the renderer's size and thread, and its rendering walks the tree for the
 * RendererListener calls and draws nothing.
 */
package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.thread.ThreadController

open class MpPixiRenderer(val threadController: ThreadController) {
    var name = "renderer"
    var width = 0
        private set
    var height = 0
        private set

    /**
     * Dispatched when setSize changes the size.
     */
    val resizeSignal = EventStream<Any?>()

    /**
     * The GL context that textures are made in; there is none, so the renderer stands for it.
     */
    val context: MpPixiRenderer
        get() = this

    /**
     * Dispatched after each frame is rendered.
     */
    val onFrame = EventStream<Any?>()

    /**
     * Dispatched before each frame is rendered, for objects that bring themselves up to date only
     * when they are drawn.
     */
    val onStaticRender = EventStream<Event>()

    val shaderManager = ShaderManager()
    private val frameTimes = ArrayDeque<Long>()

    /**
     * How many beginRender() calls are not ended yet; a listener renders inside its parent's
     * rendering.
     */
    private var renderDepth = 0

    fun setSize(width: Int, height: Int) {
        if (this.width == width && this.height == height) return
        this.width = width
        this.height = height
        resizeSignal.dispatch()
    }

    /**
     * Runs the lambda later on the renderer's thread.
     */
    fun post(lambda: () -> Unit) = threadController.post(lambda)

    fun beginRender() {
        threadController.checkThread()
        renderDepth++
    }

    /**
     * Renders the object and its visible children: each RendererListener among them renders.
     */
    fun renderObject(o: DisplayObject) {
        check(renderDepth > 0) { "renderObject() outside beginRender()" }
        if (!o.isVisible) return
        if (o is RendererListener) o.render(this)
        if (o is Container) {
            for (child in ArrayList(o.children)) renderObject(child)
        }
    }

    fun endRender() {
        check(renderDepth > 0) { "endRender() without beginRender()" }
        renderDepth--
    }

    /**
     * Renders one frame of the tree under root, then dispatches onFrame.
     */
    fun renderFrame(root: DisplayObject) {
        onStaticRender.dispatch(Event("staticRender"))
        root.updateWorldTransform()
        beginRender()
        renderObject(root)
        endRender()
        val now = SystemClock.uptimeMillis()
        frameTimes.addLast(now)
        while (now - frameTimes.first() >= 1000) frameTimes.removeFirst()
        framesRendered++
        onFrame.dispatch()
    }

    private var framesRendered = 0

    /**
     * The pixels of the rendered frame in the given rectangle, as glReadPixels reads them from
     * the framebuffer. The stand-in draws nothing, so they are opaque black; a frame must have been
     * rendered first.
     */
    fun readPixels(x: Int, y: Int, width: Int, height: Int): Bitmap {
        check(framesRendered > 0) { "no frame rendered" }
        check(x >= 0 && y >= 0 && x + width <= this.width && y + height <= this.height) { "outside the frame: $x,$y ${width}x$height" }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLACK)
        return bitmap
    }

    /**
     * Frames rendered in the last second.
     */
    fun getFps(): Int = frameTimes.size

    /**
     * GL draw calls of the last frame; the stand-in makes none.
     */
    fun getDrawCount(): Int = 0

    /**
     * Quads drawn in the last frame; the stand-in draws none.
     */
    fun getTotalQuadCount(): Int = 0

    /**
     * Memory of the GL textures; the stand-in keeps no pixels.
     */
    fun getTextureMemoryMb(): Double = 0.0
}
