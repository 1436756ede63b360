/*
 * Checks the new-landscape tooltip in two ways: by starting NewLandscapeTooltip directly for a
 * landscape other than the one on screen, and through the main screen's guide request with a
 * showcase landscape flagged new. Both tests start the screen first. They then run idle() until
 * work posted by the guide and the landscape load has run. The second test marks the radar and
 * weather-report buttons as seen before it makes the request.
 */
package j8

import app.guide.GuideRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import testing.TestSystem.runUntil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.options.GeneralOptions

/**
 * A new landscape's tooltip names it; "Open" opens it in the main window. The main screen offers
 * a new showcase landscape until the offer has finished.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class NewLandscapeTooltipTest : GuideTestBase() {
    @Test
    fun openShowsTheNewLandscape() {
        startScreen()
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        // Picks the landscape that is not on screen, so that opening it is visible in the host. If
        // the host shows TOWN, the tooltip is for STATION; otherwise it is for TOWN.
        val newId = if (host.landscape.info.id == TOWN) STATION else TOWN
        val name = checkNotNull(LandscapeInfoCollection[newId]).manifest.name

        val guide = NewLandscapeTooltip(win, newId, 1)
        guide.start()
        idle()
        val tip = checkNotNull(tooltip())
        assertEquals(name, tooltipTitle(tip))
        // Showing the tooltip marks the landscape's feature as seen, before any tap.
        assertTrue(GeneralOptions.wasFeatureSeen(newId))

        tapButton(tip)
        // The landscape loads asynchronously after the tap. The loop runs at most 2000 rounds of
        // idle plus a 5 ms sleep, and stops as soon as the host shows newId. The assert that
        // follows reports a load that never finished.
        for (i in 0 until 2000) {
            if (host.landscape.info.id == newId) break
            idle()
            Thread.sleep(5)
        }
        assertEquals(newId, host.landscape.info.id)
        assertTrue(guide.isFinished)
        assertNull(tooltip())
    }

    @Test
    fun mainScreenOffersANewShowcaseLandscapeOnce() {
        startScreen()
        GeneralOptions.markFeatureSeen("radarButton")
        GeneralOptions.markFeatureSeen("reportWeatherButton")
        // Waits for the showcase to load, so that the lookup of showcase landscape "101" finds an
        // entry.
        runUntil { YoModel.showcaseRepo.showcaseModel.isLoaded }
        // A showcase landscape marked new, with the manifest its download gives it.
        val info = checkNotNull(LandscapeInfoCollection[LandscapeServer.resolvePhotoLandscapeUrl("101")])
        info.manifest = LandscapeManifest().apply { name = "Lake at dawn" }
        info.isNew = true
        // The changes are applied before the guide request, so the main screen sees the landscape
        // as new with the given name.
        info.apply()

        win.start(GuideRequest(win))
        idle()
        val tip = checkNotNull(tooltip())
        assertEquals("Lake at dawn", tooltipTitle(tip))
        tapButton(tip)
        // The tap marks the landscape as notified, and the second request then shows no tooltip.
        assertTrue(info.isNotified)
        win.start(GuideRequest(win))
        idle()
        assertNull(tooltip())
    }

    /**
     * Landscape ids used as the two alternatives in the first test.
     */
    private companion object {
        const val TOWN = "com.yowindow.town"
        const val STATION = "com.yowindow.station"
    }
}
