package yo.lib.gl.effects.building

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LandscapeStage
import yo.lib.gl.effects.building.lights.BuildingLights
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class BuildingLightsTest {
    @Test
    fun litWindowsFollowCivilTwilightAndSleepHours() {
        // London, 2024-12-16: civil dusk about 16:35, dawn about 07:25. The town's tower has 60
        // windows of homes, of which at most 40 % are lit, and 10 % while people sleep.
        val town = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_TOWN)
        town.setTime(1734350400000L) // 12:00
        val lights = town.view.content.getChildByName("lights_tower") as BuildingLights
        // These 60 windows are the base of the percentages below.
        assertEquals(60, lights.windowSheet.windowCount)
        assertEquals(0, lights.windowSheet.roomLitCount)

        town.setTime(1734375600000L) // 19:00
        // 40 % of 60 windows is 24.
        assertEquals(24, lights.windowSheet.roomLitCount)

        town.setTime(1734318000000L) // 03:00
        // 10 % of 60 windows is 6.
        assertEquals(6, lights.windowSheet.roomLitCount)

        // Another place counts from the next change on: in Sydney it is 14:00.
        town.moment.setLocationInfo(LandscapeStage.place(
            """{"id": "2147714", "name": "Sydney", "latitude": -33.8688, "longitude": 151.2093, "e_time_zone": "+11:00"}"""
        ))
        town.moment.apply()
        // The count changes only on apply(). 14:00 there is daytime, so no window is lit.
        assertEquals(0, lights.windowSheet.roomLitCount)

        // A place given before any moment counts nothing yet.
        val unplaced = BuildingLights(10)
        unplaced.locationInfo = LandscapeStage.london()
        // With no moment, setting locationInfo alone lights no window.
        assertEquals(0, unplaced.windowSheet.roomLitCount)
    }
}
