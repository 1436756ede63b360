/*
 * Base for objects placed in a Room, with hooks that subclasses override. roomPlayChange drops
 * repeated values before it calls doPlay. updateLight stores the transform arrays first, then
 * calls doUpdateLight, which reads them from ct and airCt.
 */
package yo.lib.gl.town.house

open class RoomChild(@JvmField var room: Room) {
	var isDisposed = false
		protected set
	@JvmField
	protected var isPlay = false
	@JvmField
	protected var ct: FloatArray? = null
	@JvmField
	protected var airCt: FloatArray? = null

	open fun attach() {}
	open fun detach() {}

	open fun dispose() {
		isDisposed = true
	}

	protected open fun doPlay(play: Boolean) {}
	protected open fun doUpdateLight() {}

	val house: House
		get() = room.house

	fun roomPlayChange(isPlay: Boolean) {
		if (this.isPlay == isPlay) return
		this.isPlay = isPlay
		doPlay(isPlay)
	}

	fun updateLight(ct: FloatArray, airCt: FloatArray) {
		this.ct = ct
		this.airCt = airCt
		doUpdateLight()
	}
}
