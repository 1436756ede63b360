/*
 * Checks that a ScreenTextureObject on a stage sizes its render texture to the renderer size times
 * its scale, and follows later renderer resizes at once. Once the object is removed from the
 * stage, it stops following.
 */
package rs.lib.mp.pixi

import testing.TestSystem
import android.os.Looper
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenTextureObjectTest {

    @Test
    fun textureFollowsRendererSizeTimesScale() {
        TestSystem.start()
        val renderer = MpPixiRenderer(ThreadHub.getMainThread())
        renderer.setSize(800, 600)
        val stage = Stage(renderer)
        val o = ScreenTextureObject()
        o.setScale(0.5f)
        stage.addChild(o)
        // After one looper pass the texture matches 800 x 600 times 0.5, which is 400 x 300.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Rectangle(0f, 0f, 400f, 300f).toString(), o.renderTexture.frame.toString())
        renderer.setSize(1000, 500)
        // A resize to 1000 x 500 gives 500 x 250 without another looper pass.
        assertEquals(Rectangle(0f, 0f, 500f, 250f).toString(), o.renderTexture.frame.toString())
        // the sprite shows the whole texture
        assertEquals(500f, o.sprite.texture!!.frame.width)
        // off the stage it no longer follows
        stage.removeChild(o)
        renderer.setSize(200, 100)
        // Still 500 wide from the last size while on the stage, not the 100 that 200 x 0.5 would
        // give.
        assertEquals(500f, o.renderTexture.frame.width)
    }
}
