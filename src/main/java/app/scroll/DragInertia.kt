/*
 * Turns a pointer drag into a scroll that slows down over time. beginDrag and updateDrag record
 * timestamped samples, each holding the x distance from the previous one. beginInertia turns the
 * samples from the last 150 ms into a speed in units per millisecond and starts a 16 ms ticker.
 * Each tick emits InertiaEvents carrying the distance for one 60 Hz frame, and the speed shrinks
 * by 5% per frame. The ticker stops once the speed falls below minSpeed, or on reset or dispose.
 */
package app.scroll

import core.Config
import time.Ticker
import core.ThreadHub
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import kotlin.math.abs
import kotlin.math.roundToInt

class DragInertia {

    private var speed = 0f
    private var lastTime = -1L
    private var dragQueue: ArrayList<DragPoint>? = null
    private val ticker = Ticker(16)
    val inertiaEvents = EventStream<InertiaEvent>()
    private val minSpeed = 0.0001f
    private val maxSpeed = 0.1f
    private var direction: Int? = null
    // Swaps the pointer's x and y unless the direction is 1
    private var invertDirection = true

    init {
        direction = 2
        ticker.onTick.add(::tick)
    }

    private fun tick(e: Event) {
        val now = ThreadHub.currentTimeMs()
        val dt = now - lastTime
        lastTime = now
        val msPerFrame: Float = (1000.0 / 60.0).toFloat()
        // Catches up on frames missed between ticks: with dt of 33 ms and 16.67 ms frames, 33 /
        // 16.67 rounds to 2 steps.
        val count = (dt / msPerFrame).roundToInt()
        for (i in 0 until count) {
            val dx: Float = speed * Config.timeScale * msPerFrame
            speed *= 0.95.toFloat()
            // Starting from maxSpeed 0.1, the speed drops below 0.0001 after 135 steps; the
            // distance computed in that last step is not dispatched.
            if (abs(speed) < minSpeed) {
                ticker.stop()
                return
            }
            val event = InertiaEvent(dx)
            inertiaEvents.dispatch(event)
        }
    }

    fun dispose() {
        ticker.onTick.remove(::tick)
        ticker.stop()
    }

    fun computeVelocity(): Float {
        var time: Long = ThreadHub.currentTimeMs()
        val dragQueue = dragQueue ?: throw IllegalStateException("Required value was null.")
        // Samples are appended in time order, so stale ones are dropped from the front until one
        // is newer than 150 ms.
        while (dragQueue.size != 0) {
            val p = dragQueue[0]
            if (time - p.time >= 150) {
                dragQueue.removeAt(0)
            } else {
                break
            }
        }
        if (dragQueue.size == 0) {
            return 0f
        }
        var totalDistance = 0f
        var totalTime: Long = 0
        for (i in dragQueue.indices) {
            val a = dragQueue[i]
            // Distances are summed as they are; times are whole milliseconds.
            totalDistance += a.distanceDelta
            totalTime += a.timeDelta.toLong()
        }
        // Less than 20 ms of recorded movement gives no inertia.
        if (totalTime < 20) {
            return 0f
        }
        // Example: 30 units over 30 ms at timeScale 1 gives 1.0, which beginInertia then caps at
        // 0.1.
        return totalDistance / Config.timeScale / totalTime
    }

    fun setDirection(direction: Int?) {
        if (this.direction == direction) return
        this.direction = direction
        // invertDirection is true for every direction except 1, including null.
        invertDirection = direction == null || direction != 1
    }

    /**
     * Starts the inertial scroll.
     */
    fun beginInertia() {
        // Without a drag, computeVelocity would throw, so this returns first.
        if ((dragQueue == null)) return
        speed = computeVelocity()
        if (speed > maxSpeed) {
            speed = maxSpeed
        }
        lastTime = ThreadHub.currentTimeMs()
        ticker.start()
    }

    /**
     * Resets the scroll
     */
    fun reset() {
        speed = 0f
        ticker.stop()
    }

    /**
     * Starts a new drag at the event's position.
     */
    fun beginDrag(event: PointerEvent) {
        var time = ThreadHub.currentTimeMs()
        // With invertDirection true the point keeps (x, y); otherwise x and y trade places, so
        // point.x holds the tracked axis.
        var point = Point((if (invertDirection) event.getX() else event.getY()).toFloat(), (if (invertDirection) event.getY() else event.getX()).toFloat())
        dragQueue = ArrayList<DragPoint>().apply { add(DragPoint(time, point)) }
    }

    fun onDown() {
    }

    fun updateDrag(event: PointerEvent) {
        val queue = dragQueue ?: return
        val now = ThreadHub.currentTimeMs()
        val point = Point((if (invertDirection) event.getX() else event.getY()).toFloat(), (if (invertDirection) event.getY() else event.getX()).toFloat())
        val dp = DragPoint(now, point)
        // The queue is never empty here, because beginDrag seeds it with one sample.
        val previous: DragPoint = queue.get(queue.size - 1)
        dp.setDistance(point.x - previous.point.x)
        dp.setElapsed((now - previous.time).toFloat())
        queue.add(dp)
    }

    fun onUp() {
    }

    /**
     * strength is the per-frame distance computed in tick.
     */
    class InertiaEvent(private val strength: Float) : Event("inertia") {
        fun getStrength(): Float {
            return strength
        }
    }

}
