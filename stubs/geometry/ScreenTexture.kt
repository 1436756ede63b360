/*
 * Stand-in for a GL framebuffer that the renderer draws into instead of the screen. There is no GL
 * context under Robolectric: it keeps the size, whether it is active and the textures attached,
 * and checks them the way GL checks a framebuffer; nothing is drawn.
 */
package geometry

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Texture

class ScreenTexture(private val renderer: MpPixiRenderer, private var width: Int, private var height: Int) {
    private var active = false
    private val attachments = HashMap<Int, Texture>()

    /**
     * Makes this the target of the renderer's drawing, until deactivate().
     */
    fun activate() {
        renderer.threadController.checkThread()
        active = true
    }

    fun deactivate() {
        active = false
    }

    /**
     * Attaches the texture as colour attachment [index]; force re-binds it in GL even when it is
     * attached already, which leaves the same record here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun attachTexture(index: Int, texture: Texture, force: Boolean) {
        attachments[index] = texture
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Throws when this is not complete to draw into: not active, no texture attached, or an
     * attached texture of another size.
     */
    fun checkStatus(where: String) {
        check(active) { "$where: screen texture is not active" }
        check(attachments.isNotEmpty()) { "$where: no texture attached" }
        for ((index, texture) in attachments) {
            val f = texture.frame
            check(f.width.toInt() == width && f.height.toInt() == height) { "$where: attachment $index is ${f.width}x${f.height}, screen texture is ${width}x$height" }
        }
    }

    fun dispose() {
        active = false
        attachments.clear()
    }
}
