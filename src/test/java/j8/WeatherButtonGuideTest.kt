package j8

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication

/**
 * The weather button guide points "Fix Weather" at the weather button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class WeatherButtonGuideTest : GuideTestBase() {
    @Test
    fun showsFixWeatherOverTheWeatherButton() {
        startScreen()

        WeatherButtonGuide(win).start()
        idle()

        val tip = checkNotNull(tooltip())
        assertEquals("Fix Weather", tooltipTitle(tip))
        val target = win.weatherTarget
        // The tip is anchored to the weather button's own target, which stays highlighted while it
        // shows.
        assertSame(target, tip.target)
        assertTrue(target.skin.isHighlighted)
        // The button is at the screen's foot, so the tip stands right above it.
        assertEquals(target.y, tip.y + tip.height, 0.01f)
    }
}
