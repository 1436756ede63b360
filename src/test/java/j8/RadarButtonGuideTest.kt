/*
 * Checks RadarButtonGuide started directly for two selected locations, then as started by the main
 * screen's guide request. select() parses a location JSON, stores it, and makes it the selected
 * location; the tooltip's label follows that location. Letting the main looper run 10 s ends the
 * guide without marking the feature seen, while the tooltip's button marks it. In the second test,
 * a press on the real Radar button ends the offer, and the next request shows the "Fix Weather"
 * guide.
 */
package j8

import java.time.Duration
import android.os.Looper
import android.widget.Button
import app.guide.GuideRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * The radar button guide: "Map" away from radar countries, "Radar" in the USA; only its button
 * marks the radar button as seen; left alone it goes after 10 s.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class RadarButtonGuideTest : GuideTestBase() {
    @Test
    fun labelByCountryAndOnlyTheButtonMarksTheFeatureSeen() {
        startScreen()

        select("""{"server":{"id":"gn:524901","name":"Moscow","path":"2017370/524894/524901","e_time_zone":"03:00"}}""")
        val moscow = RadarButtonGuide(win)
        moscow.start()
        idle()
        val mapTip = checkNotNull(tooltip())
        assertEquals("Map\nSee where rain and clouds are moving.", tooltipTitle(mapTip))
        // The radar target is highlighted while the tip shows. A positive width means it has been
        // laid out, so the position check below compares real coordinates.
        assertTrue(win.radarTarget.skin.isHighlighted)
        assertTrue(win.radarTarget.width > 0)
        // The button is in the top row, so the tip stands right below it.
        assertEquals(win.radarTarget.y + win.radarTarget.height, mapTip.y, 0.01f)
        // Advances the main looper's clock by 10 s, so the guide's timeout runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(moscow.isFinished)
        assertNull(tooltip())
        assertFalse(win.radarTarget.skin.isHighlighted)
        // A timeout leaves the feature unseen, so the guide can be offered again.
        assertFalse(GeneralOptions.wasFeatureSeen("radarButton"))

        // With New York selected, the same guide is labelled "Radar".
        select("""{"server":{"id":"gn:5128581","name":"New York","path":"6252001/5128638/5128581","e_time_zone":"-04:00"}}""")
        val newYork = RadarButtonGuide(win)
        newYork.start()
        idle()
        val radarTip = checkNotNull(tooltip())
        assertEquals("Radar\nSee where rain and clouds are moving.", tooltipTitle(radarTip))
        tapButton(radarTip)
        assertTrue(newYork.isFinished)
        assertNull(tooltip())
        assertTrue(GeneralOptions.wasFeatureSeen("radarButton"))
    }

    @Test
    fun mainScreenStartsItUntilTheRadarButtonWasPressed() {
        startScreen()
        win.start(GuideRequest(win))
        idle()
        assertTrue(tooltipTitle(checkNotNull(tooltip())).endsWith("See where rain and clouds are moving."))

        // Presses the real Radar button found in the view tree, not the tooltip's button.
        radarButton(win.container)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(tooltip())
        win.start(GuideRequest(win))
        idle()
        // With the radar button pressed, the next request moves on to the weather button guide.
        assertEquals("Fix Weather", tooltipTitle(checkNotNull(tooltip())))
    }

    /**
     * Depth-first search over the view tree: returns the first Button whose text is exactly
     * "Radar", or null if there is none.
     */
    private fun radarButton(view: android.view.View): Button? = when (view) {
        is Button -> view.takeIf { it.text == "Radar" }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { radarButton(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Selects the location of [json], as a location search leaves it.
     */
    private fun select(json: String) {
        val info = LocationInfo.parseJsonString(json)
        // The location is stored before it is selected, so the location manager can find it by id.
        LocationInfoCollection.put(info)
        YoModel.locationManager.selectLocation(info.id, true)
    }
}
