/*
 * Puts a WeatherForecastScene on a stage and lets the main looper lay it out. It then checks that
 * the content is a button labelled Weather forecast and that the scene is larger than the label in
 * both width and height. Last, it checks that a press and release at (20, 10) fire onAction once.
 */
package app.weather

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Stage

@RunWith(RobolectricTestRunner::class)
class WeatherForecastSceneTest {
    @Test
    fun showsAWeatherForecastButtonThatFiresOnTap() {
        TestSystem.start()
        val stage = Stage(MpPixiRenderer(ThreadHub.getMainThread()))
        val scene = WeatherForecastScene()
        var taps = 0
        scene.onAction.add { taps++ }
        stage.addChild(scene)
        shadowOf(Looper.getMainLooper()).idle()
        val label = (scene.getContent() as RsButton).label
        assertEquals("Weather forecast", label.text)
        assertTrue(scene.width > label.width && scene.height > label.height)
        // A down and an up at the same point inside the scene make one tap.
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.DOWN, 20f, 10f))
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.UP, 20f, 10f))
        assertEquals(1, taps)
        // The main thread's controller outlives the test: leave no flush of its deferrer pending.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
