package rs.lib.mp.pixi

/**
 * A display object that draws itself with its own GL program: as it first renders it runs
 * doInit() (which loads the program into [shader]), then doRender() every frame with the 4x4
 * matrix (column-major) that takes its coordinates to clip space.
 */
open class GlDisplayObject : DisplayObject(), RendererListener {
    var shader: Shader? = null
    private var isInitialized = false
    private val viewMatrix = FloatArray(16)

    /**
     * The renderer of the stage the object is on.
     */
    val renderer: MpPixiRenderer
        get() = requireStage().renderer

    fun requireShader(): Shader = checkNotNull(shader) { "No shader in $this" }

    override fun render(renderer: MpPixiRenderer) {
        if (!isInitialized) {
            // The flag is set before doInit(), so init runs only once, even if it throws.
            isInitialized = true
            doInit()
        }
        doRender(updateViewMatrix(renderer))
    }

    private fun updateViewMatrix(renderer: MpPixiRenderer): FloatArray {
        val w = _worldTransform
        // Maps pixels to clip space: x from 0 to width becomes -1 to 1, and y from 0 to height
        // becomes 1 to -1, so y points up. Example: at width 800, x 400 maps to 0.
        val sx = 2f / renderer.width
        val sy = -2f / renderer.height
        val m = viewMatrix
        // Cleared each frame. Only the 2D entries and the diagonal are set, so z passes through
        // unchanged.
        m.fill(0f)
        m[0] = w[0] * sx
        m[1] = w[1] * sy
        m[4] = w[2] * sx
        m[5] = w[3] * sy
        m[10] = 1f
        // Column-major, so the translation sits in entries 12 and 13.
        m[12] = w[4] * sx - 1f
        m[13] = w[5] * sy + 1f
        m[15] = 1f
        return m
    }

    protected open fun doInit() {
    }

    protected open fun doRender(viewMatrix: FloatArray) {
    }
}
