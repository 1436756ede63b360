/*
 * Groups the rooms of one landscape part and passes attach, detach, dispose, play state, the real
 * hour and light changes on to each Room in turn. Rooms register themselves through addRoom as
 * they are built. attach must run before updateLight, because updateLight reads the "body" child
 * of mc. updateLight stores the luminance before updating the rooms, since each room's light reads
 * it back from this house.
 */
package yo.lib.gl.town.house

import time.Ticker
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.LandscapeView

class House(val landscapePart: LandscapePart) {
	@JvmField
	var distance = 0f
	/**
	 * Set only by attach, so reading it earlier throws.
	 */
	lateinit var mc: Container
		private set
	private var isPlay = false
	private var isAttached = false

	var name: String? = null
	var snowMc: DisplayObject? = null
		private set
	var actorScale = 1f
	val rooms = ArrayList<Room>()
	val roomFactory = RoomFactory(this)
	var luminance = 1f
		private set

	private fun disposeRooms() {
		for (i in 0 until rooms.size) {
			rooms[i].dispose()
		}
	}

	/**
	 * The room takes the house's current play flag before it is added, so a room built while
	 * playing starts playing.
	 */
	fun addRoom(room: Room) {
		room.setPlay(isPlay)
		rooms.add(room)
	}

	fun attach(mc: Container) {
		isAttached = true
		this.mc = mc
		snowMc = mc.getChildByNameOrNull("snow")
		for (i in 0 until rooms.size) {
			val room = rooms[i]
			room.attach()
		}
	}

	fun detach() {
		isAttached = false
		for (i in 0 until rooms.size) {
			val room = rooms[i]
			room.detach()
		}
	}

	fun dispose() {
		disposeRooms()
	}

	val landscapeView: LandscapeView
		get() = landscapePart.view

	val ticker: Ticker
		get() = landscapePart.context.ticker

	fun isAttached() = isAttached

	/**
	 * Returns early on a repeated value, so rooms are not told twice.
	 */
	fun setPlay(isPlay: Boolean) {
		if (this.isPlay == isPlay) return
		this.isPlay = isPlay
		for (i in 0 until rooms.size) {
			rooms[i].setPlay(isPlay)
		}
	}

	/**
	 * Each room's light gets the hour and then recomputes whether it is on.
	 */
	fun setRealHour(hour: Float) {
		for (room in rooms) {
			run {
				val light = room.light
				light.time = hour
				light.update()
			}
		}
	}

	fun updateLight(ct: FloatArray, airCt: FloatArray, luminance: Float) {
		mc.getChildByName("body").setColorTransform(ct)
		// This must come before the room loop, because Room.updateLight calls RoomLight.update,
		// which reads house.luminance.
		this.luminance = luminance
		for (i in 0 until rooms.size) {
			val room = rooms[i]
			room.updateLight(ct, airCt)
		}
	}
}
