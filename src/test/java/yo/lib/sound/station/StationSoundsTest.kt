package yo.lib.sound.station

import android.media.MediaPlayer
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testing.LandscapeStage
import wind.WindModel
import yo.lib.mp.gl.sound.SoundManager
import yo.lib.mp.gl.sound.WindSoundController
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.moment.MomentModel

@RunWith(RobolectricTestRunner::class)
class StationSoundsTest {
    private val players = ArrayList<MediaPlayer>()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var station: LandscapeStage
    private val moment: MomentModel
        get() = station.moment

    @Before
    fun setUp() {
        // Robolectric plays no audio: every sound is a second long, and the test sees each player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Every player created is recorded, so playing() can find the one that uses a given file.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        station = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_STATION, LandscapeStage.place(
            """{"id": "524901", "name": "Moscow", "latitude": 55.75, "longitude": 37.62, "e_time_zone": "+03:00"}"""))
        moment.weather.temperature = 20f
        // 9:00 UTC is noon in Moscow, at +03:00.
        setUtcHour(9.0)
    }

    private fun setUtcHour(hour: Double) {
        // For example, hour 21.5 adds 77,400,000 ms to the base time.
        station.setTime(JULY_15 + (hour * HOUR).toLong())
    }

    /**
     * The volume of the sound [name] while it plays, null when it does not.
     */
    private fun playing(name: String): Float? {
        val source = DataSource.toDataSource(app, Uri.parse("android.resource://yo.app/raw/$name"))
        // singleOrNull also gives null when two playing players share one source; that case reads
        // as not playing.
        val player = players.singleOrNull { shadowOf(it).dataSource == source && it.isPlaying } ?: return null
        // Only the left volume is checked.
        return shadowOf(player).leftVolume
    }

    @Test
    fun soundsFollowSunAndWeatherAndStopWhenPaused() {
        assertNull(playing("birds_day"))
        station.view.setPlay(true)
        // noon (sun 55 degrees up): day birds only; the station keeps the wind quiet
        assertEquals(0.6f, playing("birds_day")!!, 1e-4f)
        assertNull(playing("birds_chorus"))
        assertNull(playing("crickets"))
        assertNull(playing("wind"))
        // half past midnight, sun 13 degrees down, 20 degrees C: crickets at 0.8, no birds
        setUtcHour(21.5)
        assertEquals(0.8f, playing("crickets")!!, 1e-4f)
        assertNull(playing("birds_day"))
        // The time is set again after each weather change, so the sounds are worked out afresh.
        moment.weather.temperature = 25f
        setUtcHour(22.0)
        assertEquals(1f, playing("crickets")!!, 1e-4f)
        // rain silences them
        moment.weather.precipitation.mode = "rain"
        setUtcHour(22.5)
        assertNull(playing("crickets"))
        moment.weather.precipitation.mode = "no"
        setUtcHour(23.0)
        assertEquals(1f, playing("crickets")!!, 1e-4f)
        // the stage pauses: nothing plays until it plays again
        station.view.setPlay(false)
        assertFalse(players.any { it.isPlaying })
        station.view.setPlay(true)
        assertEquals(1f, playing("crickets")!!, 1e-4f)
        // single() fails unless the landscape has exactly one part. Detaching that part must stop
        // all its sounds.
        station.host.landscape.view.parts.single().detach()
        assertFalse(players.any { it.isPlaying })

        // where the wind is on, it follows the wind speed
        val context = station.context
        // A separate sound manager, so the wind controller is tested apart from the station, which
        // keeps the wind quiet.
        val sounds = SoundManager(context.soundEngine, context)
        sounds.setPlay(true)
        val windModel = WindModel()
        val wind = WindSoundController(sounds, windModel)
        // A speed of 8.5 gives a volume of 0.5; a speed of 1 gives silence.
        windModel.speed = 8.5f
        wind.update()
        assertEquals(0.5f, playing("wind")!!, 1e-4f)
        windModel.speed = 1f
        wind.update()
        assertNull(playing("wind"))
    }

    private companion object {
        /**
         * Milliseconds in an hour, multiplied by a fractional hour in setUtcHour.
         */
        const val HOUR = 3600000
        const val JULY_15 = 1784073600000L
    }
}
