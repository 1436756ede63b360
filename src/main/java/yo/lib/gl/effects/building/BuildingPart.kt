package yo.lib.gl.effects.building

import kotlinx.serialization.json.JsonObject
import landscape.LandscapeContextDelta
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.json.JsonUtil
import yo.lib.gl.effects.building.lights.BlFactory
import yo.lib.gl.effects.building.lights.BuildingLights
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * A building of a landscape's manifest ("type": "building") whose windows light up after dusk:
 * while attached, BuildingLights lie over its display object ("path"), with the grid of windows
 * that "windows" gives ({"x", "y", "columns", "rows", "width", "height", "stepX", "stepY",
 * "roomSize"}: rooms of roomSize windows in a row, each in one colour), of offices when "lights"
 * is "business", else of homes. They follow the context's local time at the moment's location.
 */
class BuildingPart(json: JsonObject) : LandscapePart(JsonUtil.getString(json, "path")) {
    private val isBusiness = JsonUtil.getString(json, "lights") == "business"
    /**
     * Construction fails unless "windows" is a JSON object.
     */
    private val windows = JsonUtil.getElement(json, "windows") as JsonObject
    private var building: Building? = null
    private val tempCt = ColorTransformUtil.create()
    private val tempAirCt = ColorTransformUtil.create()

    init {
        distance = JsonUtil.getDouble(json, "distance").toFloat()
    }

    override fun doAttach() {
        // Missing "columns" or "rows" gives no windows at all.
        val columns = JsonUtil.getInt(windows, "columns", 0)
        val count = columns * JsonUtil.getInt(windows, "rows", 0)
        // Must be at least 1, as the loop divides by it; the default makes every window its own
        // room.
        val roomSize = JsonUtil.getInt(windows, "roomSize", 1)
        val lights = BuildingLights(count)
        lights.type = if (isBusiness) BuildingLights.TYPE_BUSINESS else BuildingLights.TYPE_DWELLING
        val sheet = lights.windowSheet
        var color = 0
        for (i in 0 until count) {
            // Every roomSize windows a room starts with a new random colour; with roomSize 3,
            // window 7 is in room 2, its colour drawn at window 6.
            if (i % roomSize == 0) {
                sheet.currentRoomCount = i / roomSize
                color = if (isBusiness) BlFactory.randomiseBusinessWindowColor() else BlFactory.randomiseLivingWindowColor()
            }
            // Windows fill row by row: with 4 columns, window 6 sits in column 2 (6 % 4) of row 1
            // (6 / 4).
            sheet.addWindow(
                color,
                number("x") + i % columns * number("stepX"),
                number("y") + i / columns * number("stepY"),
                number("width"),
                number("height"),
            )
        }
        // Rounded up so a last, partial room counts: 10 windows in rooms of 3 make 4 rooms.
        sheet.currentRoomCount = (count + roomSize - 1) / roomSize
        sheet.complete()
        building = Building(container, lights)
        // The moment first: the location then computes the civil night of the moment's date.
        lights.moment = context.time
        lights.locationInfo = context.momentModel.locationInfo
        lights.setPlay(isPlay)
        // Colours are set before the first frame; later only a context change updates them.
        updateLight()
    }

    override fun doDetach() {
        building?.dispose()
        building = null
    }

    override fun doPlay(play: Boolean) {
        building?.lights?.setPlay(play)
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        val lights = building?.lights ?: return
        // The location is taken again only on a full context change.
        if (delta.all) lights.locationInfo = context.momentModel.locationInfo
        if (delta.all || delta.light) updateLight()
    }

    private fun updateLight() {
        val building = building ?: return
        // tempCt and tempAirCt are reused, so no colour transform is made on each change.
        context.updateColorTransform(tempCt, distance)
        building.dob.setColorTransform(tempCt)
        // The lights take the "light" air transform, separate from the building's own.
        context.updateColorTransform(tempAirCt, distance, "light")
        building.lights.updateAirColorTransform(tempAirCt)
    }

    private fun number(key: String): Float = JsonUtil.getDouble(windows, key).toFloat()
}
