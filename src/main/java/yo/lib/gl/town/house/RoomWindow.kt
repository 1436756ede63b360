package yo.lib.gl.town.house

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject

/**
 * A window of a room: the house's display object named [name], which shines while the room's light
 * is on (the light of things that shine by themselves) and takes the house's light when it is off.
 */
class RoomWindow(room: Room, private val name: String) : RoomChild(room) {
    private var dob: DisplayObject? = null
    private val onSwitch = EventListener<Any?> { update() }

    override fun attach() {
        // Looked up on each attach and dropped on detach.
        dob = house.mc.getChildByName(name)
        // Listens only while attached; detach removes it.
        room.light.onSwitch.add(onSwitch)
        update()
    }

    override fun detach() {
        room.light.onSwitch.remove(onSwitch)
        dob = null
    }

    override fun doUpdateLight() {
        update()
    }

    private fun update() {
        // A lit room shows its window in the air transform, a dark one in the house's.
        dob?.setColorTransform(if (room.light.on) airCt else ct)
    }
}
