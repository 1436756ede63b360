package j8

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * A new landscape's tooltip names it; "Open" opens it in the main window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class NewLandscapeTooltipTest : GuideTestBase() {
    @Test
    fun openShowsTheNewLandscape() {
        startScreen()
        val host = win.getWindowScreen().getLandscapePanel().landscapeHost
        val newId = if (host.landscape.info.id == TOWN) STATION else TOWN
        val name = checkNotNull(LandscapeInfoCollection[newId]).manifest.name

        val guide = NewLandscapeTooltip(win, newId, 1)
        guide.start()
        idle()
        val tip = checkNotNull(tooltip())
        assertEquals(name, tooltipTitle(tip))
        assertTrue(GeneralOptions.wasFeatureSeen(newId))

        tapButton(tip)
        for (i in 0 until 2000) {
            if (host.landscape.info.id == newId) break
            idle()
            Thread.sleep(5)
        }
        assertEquals(newId, host.landscape.info.id)
        assertTrue(guide.isFinished)
        assertNull(tooltip())
    }

    private companion object {
        const val TOWN = "com.yowindow.town"
        const val STATION = "com.yowindow.station"
    }
}
