/*
 * A container that renders a separately set display child into an offscreen render texture and
 * shows that texture through its sprite. Once the object is on stage, a posted size update creates
 * the render texture and a ScreenTexture sized to the renderer times this object's scale, and each
 * renderer resize repeats the sizing. render() activates the ScreenTexture, binds the render
 * texture to it, clears it to the color field and renders the child between beginRender and
 * endRender. Leaving the stage drops the resize subscription and, when disposeOnStageRemove is
 * set, detaches the child and disposes this object.
 */
package rs.lib.mp.pixi

import core.DebugFlags
import core.Log
import geometry.GlState
import geometry.ScreenTexture

/**
 * Renders the child object to a texture and draws the texture as a sprite.
 */
class ScreenTextureObject : Container(), RendererListener {
    lateinit var renderTexture: RenderTexture
    private var screenTexture: ScreenTexture? = null
    private var displayChild: DisplayObject? = null
    var disposeOnStageRemove = false

    /**
     * A flag that is true when we are rendering the object.
     * It is true for the same period when ScreenTexture is active (between activate() and deactivate() calls)
     */
    var rendering = false

    /**
     * ARGB color the texture is cleared with before the child is rendered.
     */
    var color = 0L

    val sprite = Sprite(null).apply { name = "texture-sprite" }

    override fun addChild(child: DisplayObject) {
        this.addChildAt(child, this.children.indexOf(this.sprite))
    }

    /**
     * Renders the display child into the texture.
     */
    override fun render(renderer: MpPixiRenderer) {
        // With no display child nothing is drawn, but screenTexture must already exist, which only
        // happens after updateSize has run.
        val child = this.displayChild ?: return
        val t = screenTexture ?: throw IllegalStateException("Required value was null.")
        t.activate()
        t.attachTexture(0, this.renderTexture, true)
        if (DebugFlags.enabled) {
            t.checkStatus("ScreenTextureObject.render()")
        }
        val c = this.color
        // The color is split as ARGB: for 0x80FF0000, red is 255/255 = 1.0, green and blue are 0,
        // and alpha is 128/255, about 0.5.
        GlState.clearColor((c shr 16 and 0xFFL).toFloat() / 255.0f, (c shr 8 and 0xFFL).toFloat() / 255.0f, (c and 0xFFL).toFloat() / 255.0f, (c shr 24 and 0xFFL).toFloat() / 255.0f)
        GlState.clear(GlState.colorBufferBit)
        // Rendering stays true only while the child is being drawn into the texture.
        this.rendering = true
        renderer.beginRender()
        renderer.renderObject(child)
        renderer.endRender()
        this.rendering = false
        t.deactivate()
    }

    override fun doDispose() {
        // RenderTexture is lateinit and is only created by updateSize, so an object disposed
        // before it was sized would otherwise throw here.
        if (this::renderTexture.isInitialized) this.renderTexture.dispose()
        screenTexture?.dispose()
        super.doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val renderer = this.requireStage().renderer
        // The sizing is deferred through the renderer and skipped if the object has left the stage
        // before the posted block runs.
        renderer.post({
            if (!this.isOnStage()) return@post
            updateSize()
        })
        renderer.resizeSignal.add(::onRendererResize)
    }

    override fun doStageRemoved() {
        this.requireStage().renderer.resizeSignal.remove(::onRendererResize)
        // The child is detached first, so dispose() runs without it in this container.
        if (this.disposeOnStageRemove && !this.isDisposed) {
            if (this.displayChild != null) {
                this.detachDisplayChild()
            }
            this.dispose()
        }
        super.doStageRemoved()
    }

    fun onRendererResize(value: Any?) {
        Log.debug("onRendererResize()")
        updateSize()
    }

    private fun updateSize() {
        val r = this.requireStage().renderer
        val gl = r.context
        // The texture size follows scale, so an 800x600 renderer with scale 0.5 gives a 400x300
        // texture.
        val w = (r.width * this.getScale()).toInt()
        val h = (r.height * this.getScale()).toInt()
        // Only the first call creates the render texture and gives it to the sprite, and every
        // call then resizes it.
        if (!this::renderTexture.isInitialized) {
            this.renderTexture = RenderTextureFactory.create(gl, w, h, 4, 28, 0);
            val texture = SpriteTexture(this.renderTexture)
            this.sprite.texture = texture
        }
        this.renderTexture.resize(w, h)

        this.screenTexture?.let {
            it.resize(w, h)
        } ?: run {
            // A new ScreenTexture is deactivated right away, so it stays inactive until render()
            // activates it.
            val t = ScreenTexture(r,  w, h)
            t.deactivate()
            this.screenTexture = t
        }
    }

    fun detachDisplayChild() {
        this.displayChild?.let {
            // setDisplayChild never adds the child to children, so it is removed only if it really
            // is a child here.
            if (it.parent == this) {
                super.removeChild(it)
            }
            this.displayChild = null
        }
    }

    fun getDisplayChild() = this.displayChild

    /**
     * Sets the object that is rendered into the texture.
     */
    fun setDisplayChild (child: DisplayObject?) {
        // Only the reference is stored, and a previous child is not detached.
        this.displayChild = child
    }
}
