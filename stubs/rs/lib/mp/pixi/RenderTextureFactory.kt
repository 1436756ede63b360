/*
 * Stand-in for the factory that makes GL render textures. There is no GL context under
 * Robolectric: it makes a RenderTexture that keeps its size only, and the GL format arguments are
 * not used.
 */
package rs.lib.mp.pixi

object RenderTextureFactory {
    @Suppress("UNUSED_PARAMETER")
    fun create(context: MpPixiRenderer, width: Int, height: Int, bytesPerPixel: Int, format: Int, flags: Int): RenderTexture {
        // GL objects are made on the renderer's thread only.
        context.threadController.checkThread()
        return RenderTexture(width, height)
    }
}
