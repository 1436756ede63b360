/*
 * A room inside a House that owns a RoomLight and passes attach, detach, dispose, play and light
 * calls on to its RoomChild list. Building a Room adds it to its house straight away. type holds
 * one of the companion constants, and SimpleHousePart uses it to choose how the light's schedule
 * is set.
 */
package yo.lib.gl.town.house

class Room(val house: House, type: Int) {
	private var isDisposed = false
	private var isPlay = false
	private val children = ArrayList<RoomChild>()
	@JvmField
	var name: String? = null

	@JvmField
	var wakeTime = Float.NaN
	@JvmField
	var sleepTime = Float.NaN

	var type = 0
	@JvmField
	var light = RoomLight(this)

	init {
		this.type = type
		// The light field is already initialised here, because property initialisers run in order
		// before this block.
		house.addRoom(this)
	}

	/**
	 * Children start not playing, so only a true flag makes the new child run doPlay.
	 */
	fun addChild(child: RoomChild) {
		child.roomPlayChange(isPlay)
		children.add(child)
	}

	fun attach() {
		for (i in children.indices) {
			val child = children[i]
			child.attach()
		}
	}

	fun detach() {
		for (i in children.indices) {
			val child = children[i]
			child.detach()
		}
	}

	fun dispose() {
		isDisposed = true
		for (i in children.indices) {
			val child = children[i]
			child.dispose()
		}
	}

	fun isDisposed() = isDisposed

	fun setPlay(isPlay: Boolean) {
		if (this.isPlay == isPlay) return
		this.isPlay = isPlay
		for (child in children) {
			child.roomPlayChange(isPlay)
		}
	}

	override fun toString(): String {
		return name ?: "[Room]"
	}

	/**
	 * The room light is recomputed before the children get the new transforms.
	 */
	fun updateLight(ct: FloatArray, airCt: FloatArray) {
		light.update()
		for (i in children.indices) {
			val child = children[i]
			child.updateLight(ct, airCt)
		}
	}

	companion object {
		const val TYPE_DEFAULT = 0
		const val TYPE_LIVING = 1
		const val TYPE_SHOP = 2
	}
}
