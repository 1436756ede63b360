/*
 * Holds one pointer sample and its time, plus the x distance and milliseconds since the previous
 * sample; both stay zero until set.
 */
package app.scroll

import rs.lib.mp.pixi.Point

class DragPoint(
    val time: Long,
    val point: Point
) {
    private var elapsed = 0f
    private var distance: Float = 0f

    val timeDelta: Float
        get() = elapsed

    fun setElapsed(elapsed: Float) {
        this.elapsed = elapsed
    }

    val distanceDelta: Float
        get() = distance

    fun setDistance(distance: Float) {
        this.distance = distance
    }
}
