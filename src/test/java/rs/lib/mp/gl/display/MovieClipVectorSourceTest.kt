/*
 * Checks how MovieClipVectorSource hands out its frame textures. The first acquire() returns the
 * array the source was built with, and later calls return copies that share the base texture and
 * the frame rectangles. After release and dispose, the original textures are disposed and
 * acquire() throws.
 */
package rs.lib.mp.gl.display

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.SpriteTexture
import rs.lib.mp.pixi.Texture

class MovieClipVectorSourceTest {

    @Test
    fun firstHolderGetsTheTexturesLaterOnesClones() {
        val atlas = Texture(Rectangle(0f, 0f, 64f, 64f))
        // Two 32 x 32 frames cut from one 64 x 64 atlas. The copy's second frame must keep the
        // atlas and the rectangle that starts at x 32.
        val frames = arrayOf<Texture>(SpriteTexture(atlas, Rectangle(0f, 0f, 32f, 32f)), SpriteTexture(atlas, Rectangle(32f, 0f, 32f, 32f)))
        val source = MovieClipVectorSource(frames)
        assertSame(frames, source.acquire())
        val copy = source.acquire()
        assertNotSame(frames[1], copy[1])
        assertSame(atlas, (copy[1] as SpriteTexture).baseTexture)
        assertEquals(frames[1].frame.toString(), copy[1].frame.toString())
        source.release()
        source.dispose()
        assertTrue(frames.all { it.isDisposed })
        // Any RuntimeException passes; acquiring after dispose is refused.
        assertThrows(RuntimeException::class.java) { source.acquire() }
    }
}
