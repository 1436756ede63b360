package rs.lib.mp.gl.display

import org.junit.Assert.assertEquals
import org.junit.Test
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Texture
import texture.ThreePartTextures

class ThreePartStripTest {
    /**
     * Left edge and drawn width of a part.
     */
    private fun span(part: Sprite) = listOf(part.x, part.texture!!.frame.width * part.scaleX)

    @Test
    fun middleFillsTheWidthBetweenCapsAtTheirSize() {
        // a 100x30 image with caps of 10 and 20, drawn at scale 2
        val textures = ThreePartTextures(Texture(Rectangle(0f, 0f, 100f, 30f)), 10f, 20f, "horizontal")
        val strip = ThreePartStrip(textures, 2f)
        strip.setSize(300f, 60f)
        // Children are ordered start, end, middle.
        val (start, end, middle) = strip.children.map { it as Sprite }
        assertEquals(listOf(0f, 20f), span(start))
        // 300 minus the scaled caps, 20 and 40, leaves 240.
        assertEquals(240f, span(middle)[1], 0.001f)
        assertEquals(20f, middle.x)
        assertEquals(listOf(260f, 40f), span(end))
        // Height 60 over the image height 30 gives 2.
        assertEquals(2f, middle.scaleY)

        // Upright, the middle starts after the scaled start cap.
        val upright = ThreePartStrip(ThreePartTextures(Texture(Rectangle(0f, 0f, 30f, 100f)), 10f, 20f, "vertical"), 2f)
        upright.setSize(60f, 300f)
        // In start, end, middle order the y values are 0, 300 - 40 = 260 and 20.
        assertEquals(listOf(0f, 260f, 20f), upright.children.map { it.y })
    }
}
