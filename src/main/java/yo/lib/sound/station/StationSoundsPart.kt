package yo.lib.sound.station

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import wind.WindModel
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The station's sounds in a landscape's manifest ("type": "stationSounds"): they follow the
 * moment while the part is attached, play while the landscape plays and stop when it pauses.
 */
class StationSoundsPart(json: JsonObject) : LandscapePart(JsonUtil.getString(json, "path")) {
    private var controller: StationSoundController? = null

    override fun doAttach() {
        val controller = StationSoundController(context, WindModel())
        this.controller = controller
        controller.start()
        // Brings the new controller to the landscape's current play state instead of waiting for
        // the next doPlay.
        controller.setPlay(isPlay)
    }

    override fun doDetach() {
        controller?.dispose()
        controller = null
    }

    override fun doPlay(play: Boolean) {
        // Null while detached: a change then is dropped, and doAttach reads [isPlay] instead.
        controller?.setPlay(play)
    }
}
