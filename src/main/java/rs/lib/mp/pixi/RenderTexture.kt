package rs.lib.mp.pixi

/**
 * A texture that the renderer draws into, made by [RenderTextureFactory]; its frame is the whole
 * texture.
 */
class RenderTexture(width: Int, height: Int) : Texture(Rectangle(0f, 0f, width.toFloat(), height.toFloat())) {

    /**
     * Changes only the frame's size; the frame's origin stays at 0, 0.
     */
    fun resize(width: Int, height: Int) {
        frame.width = width.toFloat()
        frame.height = height.toFloat()
    }
}
