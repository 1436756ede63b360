package testing

import ad.LandscapeContext
import core.ThreadHub
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import org.robolectric.RuntimeEnvironment
import sound.SoundManager
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask
import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.model.landscape.NativeLandscapeInfos
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.ServerLocationInfo
import yo.lib.mp.model.location.moment.MomentModel

/**
 * A landscape that LandscapeLoadTask loaded into a host on a stage, its context on a moment at
 * [place]; tests drive it by the moment's time.
 */
class LandscapeStage(landscapeId: String, place: LocationInfo = london(), allowFallback: Boolean = true) {
    /**
     * This init runs before the property initializers below, so the system context exists before
     * the Stage and MomentModel are built.
     */
    init {
        TestSystem.start()
    }

    val moment = MomentModel()
    val stage = Stage(MpPixiRenderer(ThreadHub.getMainThread()))
    val context: LandscapeContext
    val host: LandscapeHost
    val load: LandscapeLoadTask

    init {
        NativeLandscapeInfos.load()
        moment.setLocationInfo(place)
        // The place is applied before the context is made from the moment.
        moment.apply()
        context = LandscapeContext(stage.renderer, moment)
        context.soundEngine = SoundManager(RuntimeEnvironment.getApplication())
        host = LandscapeHost(context)
        // The host is on the stage before the load, so the landscape is loaded into a host that is
        // already shown.
        stage.addChild(host)
        // Blocks until the load finishes; with allowFallback the task may load another landscape
        // when landscapeId fails.
        load = TestSystem.runToEnd(LandscapeLoadTask(context, landscapeId).also { it.allowFallback = allowFallback })
        // A load that yields no landscape leaves the host without one.
        load.landscape?.let { host.attachLandscape(it) }
    }

    val view: LandscapeView
        get() = host.landscape.view

    /**
     * Moves the moment to [gmt] and applies the change.
     */
    fun setTime(gmt: Long) {
        // setTime alone is not seen by the landscape; apply() makes the change take effect.
        moment.setTime(gmt)
        moment.apply()
    }

    companion object {
        /**
         * A place as the location server describes it.
         */
        fun place(json: String) = LocationInfo(ServerLocationInfo(JsonUtil.parse(json).jsonObject))

        /**
         * London at UTC+00:00.
         */
        fun london() = place("""{"id": "2643743", "name": "London", "latitude": 51.5074, "longitude": -0.1278, "e_time_zone": "+00:00"}""")
    }
}
