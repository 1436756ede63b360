/*
 * A landscape part that builds a House, fills it with rooms through doAddRooms, and keeps the room
 * lights in step with the landscape context. A full update runs three steps in order. reflectDay
 * re-randomises each room's darkness threshold and wake/sleep hours at most once per day.
 * reflectTime pushes the local hour to the rooms. updateLight computes the color transforms and
 * tints the awning, the neon, the house and the snow. A context delta runs only the steps it
 * affects, or all of them when delta.all is set.
 */
package yo.lib.gl.town.house

import landscape.LandscapeContextDelta
import util.randomFloat
import time.TimeUtil
import i6.FloatRange
import core.Log
import m6.DarkTime
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.core.LandscapePart

open class SimpleHousePart(path: String, distance: Float) : LandscapePart(path) {
	companion object {
		/**
		 * A living room gets a 5% chance to ignore its sleep window.
		 */
		const val LIVING_ROOM_NO_SLEEP_CHANCE = 0.05f
		/**
		 * Sleep hours are drawn from 20 to 25, and the modulo wraps anything past midnight. For
		 * example, 24.6 becomes 0.6.
		 */
		private val LIVING_SLEEP_RANGE = FloatRange(20f, 25f)
		private val LIVING_WAKE_RANGE = FloatRange(6f, 10f)
	}

	private var currentHumanDark: DarkTime? = null
	private var lastRandomisedDay = 0L
	protected lateinit var house: House
	private val tempCt = ColorTransformUtil.create()
	private val tempAirCt = ColorTransformUtil.create()

	init {
		super.distance = distance
	}

	protected open fun doAddRooms() {}

	private fun addRooms() {
		doAddRooms()
	}

	private fun randomiseRoomDark(room: Room) {
		// Math.random is in [0, 1), so the threshold falls in (0.4, 0.7]. For example, 0.5 gives
		// 0.55. The light counts as dark while the house luminance is below this threshold.
		room.light.luminanceDark = (0.7f - Math.random() * 0.3).toFloat()
	}

	private fun reflectDay() {
		val momentModel = context.getMomentModel()
		val day = momentModel.date
		val deltaMs = TimeUtil.dayDelta(lastRandomisedDay, day);
		// Skipped when dayDelta reports no change since the last randomised day, so repeated calls
		// keep that day's random values.
		if (deltaMs == 0L) return
		lastRandomisedDay = day;
		currentHumanDark = momentModel.sunHumanDarkTime;
		for (i in 0 until house.rooms.size) {
			val room = house.rooms[i]
			// TYPE_DEFAULT rooms fall through to the log and keep their earlier light settings.
			when (room.type) {
				Room.TYPE_LIVING -> {
					updateLivingRoomDarkAndSleep(room)
				}
				Room.TYPE_SHOP -> {
					updateShopRoomDarkAndSleep(room)
				}
				else -> {
					Log.i("Unexpected room type: " + room.type)
				}
			}
		}
	}

	private fun reflectTime() {
		val timeModel = context.time
		val t = timeModel.localRealHour
		house.setRealHour(t)
	}

	private fun totalUpdate() {
		reflectDay()
		// reflectDay sets the schedules first, then the hour is applied, then updateLight stores
		// the luminance and updates the lights again.
		reflectTime()
		updateLight()
	}

	private fun updateLight() {
		// The same two buffers are reused on every call. Children that keep these arrays see them
		// overwritten at the next update.
		val ct = tempCt
		context.updateColorTransform(ct, distance)
		val airCt = tempAirCt
		context.updateColorTransform(airCt, distance, "light")
		val isNight = context.lightModel.isNight()
		val component = container
		val luminance = context.lightModel.getLuminance()
		(component.getChildByNameOrNull("awning") as Container?)?.apply {
			isInteractive = false
			setColorTransform(ct )
		}
		val neon = component.getChildByNameOrNull("neon")
		if (neon != null) {
			updateNeonLight(neon, ct, airCt, isNight)
		}
		// This stores the luminance that RoomLight.update reads to decide whether it is dark.
		house.updateLight(ct, airCt, luminance)
		val snowMc = house.snowMc
		if (snowMc != null) {
			val transform = snowMc.requestColorTransform()
			context.updateColorTransform(transform, distance, "snow")
			snowMc.applyColorTransform()
		}
		doUpdateLight(ct, airCt, isNight)
	}

	private fun updateLivingRoomDarkAndSleep(room: Room) {
		randomiseRoomDark(room)
		doRandomiseWakeSleep(room)
	}

	private fun updateShopRoomDarkAndSleep(room: Room) {
		val light = room.light
		randomiseRoomDark(room);
		// Shop rooms take fixed times from the Room rather than random ones.
		light.timeWake = room.wakeTime
		light.timeSleep = room.sleepTime
	}

	override fun doAttach() {
		house.name = container.name
		house.distance = distance
		house.attach(container)
		house.setPlay(isPlay)
		// Zeroing the day here lets the totalUpdate below run reflectDay's randomisation again.
		this.lastRandomisedDay = 0;
		totalUpdate();
	}

	override fun doDetach() {
		house.detach()
	}

	override fun doDispose() {
		house.dispose()
	}

	override fun doInit() {
		house = House(this);
		addRooms();
	}

	override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
		if (delta.all) {
			// When the location switches, the day is reset, so the rooms re-randomise for the new
			// place.
			if (delta.momentDelta != null && delta.momentDelta!!.location != null && delta.momentDelta!!.location!!.switched) {
				lastRandomisedDay = 0;
			}
			totalUpdate();
			return;
		}

		if (delta.day) {
			reflectDay()
		}

		if (delta.momentDelta != null && delta.momentDelta!!.moment) {
			reflectTime()
		}

		if (delta.light) {
			updateLight()
		}
	}

	override fun doPlay(play: Boolean) {
		house.setPlay(play)
	}

	protected open fun doRandomiseWakeSleep(room: Room) {
		val light = room.light
		// The wake range 6 to 10 never reaches 24, so the modulo changes nothing there.
		light.timeWake = randomFloat(LIVING_WAKE_RANGE) % 24.0f;
		light.timeSleep = randomFloat(LIVING_SLEEP_RANGE) % 24.0f;
		light.noSleep = Math.random() < LIVING_ROOM_NO_SLEEP_CHANCE;
	}

	protected open fun doUpdateLight(ct: FloatArray?, airCt: FloatArray?, isNight: Boolean) {}

	protected fun updateNeonLight(neon: DisplayObject, ct: FloatArray?, airCt: FloatArray?, isNight: Boolean) {
		// When neon has children, only its "day" or "night" child is shown and tinted. Otherwise
		// the whole neon is tinted with airCt at night and ct by day, and checkNotNull throws if
		// the chosen array is null.
		if (neon is Container && neon.children!!.size != 0) {
			neon.getChildByName("day").run {
					isVisible = !isNight;
					if (isVisible) setColorTransform(ct)
				};
			neon.getChildByName("night").run {
					isVisible = isNight;
					if (isVisible) setColorTransform(airCt)
				};
			return
		}
		neon.requestColorTransform().also {
            ColorTransformUtil.copy(checkNotNull(if (isNight) airCt else ct), it)
        }
		neon.applyColorTransform()
	}
}
