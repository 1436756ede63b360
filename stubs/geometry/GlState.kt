/*
 * Stand-in for the cached GL state of the renderer. There is no GL context under Robolectric:
 * these calls change nothing and nothing is cleared.
 */
package geometry

object GlState {
    /**
     * GL_COLOR_BUFFER_BIT.
     */
    const val colorBufferBit = 0x4000

    @Suppress("UNUSED_PARAMETER")
    fun clearColor(red: Float, green: Float, blue: Float, alpha: Float) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun clear(mask: Int) {
    }
}
