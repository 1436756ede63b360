/*
 * Checks the house's lights through the day. A window counts as lit when the first value of its
 * color transform is above the wall's. The neon shows its day child by day and its night child at
 * night, and the shop window goes dark after closing.
 */
package yo.lib.gl.town.house

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Container
import testing.LandscapeStage
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class HouseLightsTest {
    @Test
    fun roomLightsAndNeonSwitchOnAtDuskAndOffByDay() {
        // London, 2024-12-16: sunset 15:53, night (the sun 6° down) from about 16:35.
        val town = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_TOWN)
        val house = town.view.content.getChildByName("house1") as Container
        val neon = house.getChildByName("neon") as Container
        // All four are expected lit in the evening and none at noon.
        val windows = listOf("window1", "window2", "window3", "shopWindow")
        // A lit window shines brighter than the house's wall.
        fun lit() = windows.filter { house.getChildByName(it).colorTransform!![0] > house.getChildByName("body").colorTransform!![0] }

        town.setTime(1734350400000L) // 12:00
        assertEquals(emptyList<String>(), lit())
        assertEquals(listOf(true, false), listOf(neon.getChildByName("day").isVisible, neon.getChildByName("night").isVisible))

        town.setTime(1734375600000L) // 19:00
        assertEquals(windows, lit())
        assertEquals(listOf(false, true), listOf(neon.getChildByName("day").isVisible, neon.getChildByName("night").isVisible))

        town.setTime(1734390000000L) // 23:00: the shop is closed since 21:00
        assertEquals(false, "shopWindow" in lit())

        // The lights are off again the next noon, so the night state does not stick.
        town.setTime(1734436800000L) // 12:00 the next day
        assertEquals(emptyList<String>(), lit())
        assertEquals(true, neon.getChildByName("day").isVisible)
    }
}
