/*
 * Checks that the number of walkers on the town's street follows the hour's density and that a
 * Halloween ghost follows the location's notable date, stepping the main looper through simulated
 * time.
 */
package yo.lib.gl.town.street

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.LandscapeStage
import yo.lib.gl.effects.halloween.Ghost
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class StreetLifeTest {
    @Test
    fun walkersFollowTheHourAndGhostsTheirDate() {
        // London, whose notable date 1 (Halloween) is 10-31.
        val town = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_TOWN, LandscapeStage.place(
            """{"id": "2643743", "name": "London", "latitude": 51.5074, "longitude": -0.1278, "e_time_zone": "+00:00", "notable_dates": {"1": ["10-31"]}}"""
        ))
        town.setTime(1734337800000L) // 2024-12-16 08:30: the density is 12/12
        val street = town.view.parts.filterIsInstance<StreetLife>().single()
        // Polls up to 400 times, idling the main looper with 5 ms sleeps, until street life has
        // started; a timeout shows up only in the assertions below.
        for (i in 0 until 400) {
            if (street.isStarted) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(12, street.menController.menCount)
        assertNull(street.container.getChildByNameOrNull("death"))

        // At 03:00 the density is about 0.19: the morning's walkers leave, and 2 walk from then on.
        town.setTime(1734318000000L)
        // Without play, advancing the looper would not move the walkers along.
        town.view.setPlay(true)
        // Samples the count once per simulated second over six minutes.
        val counts = (1..360).map {
            advance(1000)
            street.menController.menCount
        }
        // The first sample still holds walkers from the busier hour, so the count drops gradually.
        assertTrue(counts.first() > 2)
        // From the fourth minute on the count never exceeds 2, in line with 12 × 0.19 ≈ 2.3.
        assertEquals(2, counts.drop(180).max())

        // On Halloween night death haunts the street; other ghosts stay away, their flag is off.
        town.setTime(1730404800000L) // 2024-10-31 20:00
        assertNotNull(street.container.getChildByNameOrNull("death"))
        // Death is still there a minute later, so it stays through the night rather than passing
        // once.
        advance(60000)
        assertNotNull(street.container.getChildByNameOrNull("death"))
        assertEquals(1, street.container.children.count { it is Ghost })

        // On the next evening no ghost of any kind remains.
        town.setTime(1730491200000L) // 2024-11-01 20:00
        assertEquals(0, street.container.children.count { it is Ghost })
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
