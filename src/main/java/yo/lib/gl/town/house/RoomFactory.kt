package yo.lib.gl.town.house

/**
 * Makes the rooms of a house, each with the windows that show its light.
 */
class RoomFactory(private val house: House) {
    /**
     * A room of the [Room] type whose windows are the house's display objects named [windowNames].
     */
    fun createRoom(type: Int, windowNames: List<String>): Room {
        val room = Room(house, type)
        // One RoomWindow per name, in order; a repeated name gives two windows on one object.
        for (name in windowNames) room.addChild(RoomWindow(room, name))
        return room
    }
}
