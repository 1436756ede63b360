package yo.lib.gl.town.house

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil

/**
 * A house of a landscape's manifest ("type": "house"), the display object at "path", "distance"
 * away. Its "rooms" ({"type": "living" or "shop", "windows": names of the house's window objects,
 * a shop's opening hours "wake" and "sleep"}) light up in the dark while people are awake; its
 * "neon" sign (with "day" and "night" children) and "awning" follow the light.
 */
class ManifestHousePart(private val json: JsonObject) :
    SimpleHousePart(checkNotNull(JsonUtil.getString(json, "path")), JsonUtil.getDouble(json, "distance").toFloat()) {

    override fun doAddRooms() {
        // With no "rooms" array the house gets no rooms.
        for (element in JsonUtil.getArray(json, "rooms") ?: return) {
            val roomJson = element.jsonObject
            // A missing or other type makes a default room.
            val type = when (JsonUtil.getString(roomJson, "type")) {
                "living" -> Room.TYPE_LIVING
                "shop" -> Room.TYPE_SHOP
                else -> Room.TYPE_DEFAULT
            }
            // A room without "windows" has no window to light.
            val windows = JsonUtil.getArray(roomJson, "windows")?.map { it.jsonPrimitive.content } ?: emptyList()
            val room = house.roomFactory.createRoom(type, windows)
            // Opening hours are read for every room type, not only shops.
            room.wakeTime = JsonUtil.getDouble(roomJson, "wake").toFloat()
            room.sleepTime = JsonUtil.getDouble(roomJson, "sleep").toFloat()
        }
    }
}
