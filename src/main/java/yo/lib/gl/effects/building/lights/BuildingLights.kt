/*
 * Decides how many windows of one building are lit and hands that count to its
 * BuildingWindowSheet. The count comes from two 0..1 curves: one around the civil-twilight sunrise
 * and sunset for the location and date, and one around average wake and sleep hours for the
 * building type and weekday. A moment change, a location change, a static render or a timer tick
 * recomputes it. While play is on, a random-delay tick bumps the sheet's room offset and
 * reschedules itself, and a one-minute timer re-reads the moment. Both locationInfo and moment
 * must be set before anything is computed.
 */
package yo.lib.gl.effects.building.lights

import time.Timer
import time.TimeUtil
import core.CrashReporter
import m6.RiseSet
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.time.Moment
import w3.MathUtils
import kotlin.random.Random
import yo.lib.mp.model.location.LocationInfo

class BuildingLights(windowCount: Int) : Container() {
    private var play: Boolean = false
    private var riseSet: RiseSet? = null

    var locationInfo: LocationInfo? = null
        set(value) {
            // Locations are compared by id, so setting a different object with the same id does
            // nothing.
            if (this.locationInfo?.id == value?.id) return
            field = value

            // reflectMoment can run updateRooms against the previous rise/set data, so the
            // rise/set data is rebuilt for the new location and the rooms are updated again.
            reflectMoment()

            updateCivilianRiseSet()
            updateRooms()
        }

    var moment: Moment? = null
        set(value) {
            // Moves the change listener from the old moment to the new one and reflects the new
            // moment at once.
            if (this.moment === value) return
            this.moment?.onChange?.remove(onMomentChange)
            field = value
            this.moment?.onChange?.add(onMomentChange)
            onMomentChange()
        }

    private var timer: Timer = Timer(1000, 1)
    private var liveTimer: Timer = Timer(60000, 1)
    @JvmField
    var type = TYPE_DWELLING
    @JvmField
    val windowSheet = BuildingWindowSheet(windowCount)
    private var day: Float = Float.NaN
    private var timeAverageSleep: Float = Float.NaN
    private var timeAverageWake: Float = Float.NaN

    private val tickUpdate = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            val moment = this@BuildingLights.moment ?: return
            // Only a real-time moment gets a new lit count on each tick. The room offset is still
            // advanced, so the set of lit rooms keeps moving either way.
            if (moment.isRealtime()) updateRooms()
            switchLights(1)
            scheduleTick()
        }
    }

    private val tickLive = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            reflectMoment()
        }
    }

    private var date = 0L

    init {
        addChild(windowSheet)

        timer.onTick.add(tickUpdate)
        liveTimer.onTick.add(tickLive)
    }

    /**
     * Returns 1 well inside (riseHour - radius, setHour + radius), ramps linearly to 0 over 2 *
     * radius at each end, and returns 0 outside. Example: rise 6, set 20, radius 1.8333 gives a
     * window of 4.1667 to 21.8333. At hour 5 the distance from the start is 0.8333, which is less
     * than the ramp of 3.6667, so frac = 0.8333 / 3.6667 ≈ 0.23.
     */
    private fun computeLightPercent(hour: Float, riseHour: Float, setHour: Float, radius: Float): Float {
        var sunrise = riseHour - radius
        var sunset = setHour + radius
        var frac = 0f

        // day is only within 0-24 range
        // sunrise is earlier, but might have same hour value
        // sunset is later, but might have same hour value
        var hour = hour
        // These shifts unwrap a window that crosses midnight. Example: rise 0.5 with radius 2
        // gives a start of -1.5, which becomes 22.5. Any end below it and any hour below it move
        // on by 24 too, so the comparisons happen on one line.
        if (sunrise < 0) {
            sunrise += 24f
        }
        if (sunset < sunrise) {
            sunset += 24f
        }
        if (hour < sunrise) {
            hour += 24f
        }
        if (sunrise < hour && hour < sunset) {
            if (sunset - hour < radius * 2) {
                frac = (sunset - hour) / (radius * 2)
            } else if (hour - sunrise < radius * 2) {
                frac = (hour - sunrise) / (radius * 2)
            } else {
                frac = 1f
            }
        }

        return frac
    }

    private val onStaticRenderTick = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            updateRooms()
        }
    }

    private val onMomentChange = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            onMomentChange()
        }
    }

    private fun getRealHour(): Float {
        return TimeUtil.getHour(checkNotNull(this.moment).getTimeMs()).toFloat()
    }

    private fun getRiseSetRadius(): Float {
        return 1.8333333f
    }

    /**
     * A non-NaN field overrides the defaults. Otherwise business buildings use the weekday from
     * reflectMoment and dwellings use fixed hours.
     */
    private fun getTimeAverageSleep(): Float {
        if (!timeAverageSleep.isNaN()) {
            return timeAverageSleep
        }
        return if (type == TYPE_BUSINESS) {
            // Day 1 from TimeUtil.getDayOfWeek gets shorter business hours (11..17) than other
            // days (9..18).
            if (day == 1f) 17f else TIME_BUSINESS_AVERAGE_END
        } else {
            TIME_AVERAGE_SLEEP
        }
    }

    private fun getTimeAverageWake(): Float {
        if (!timeAverageWake.isNaN()) {
            return timeAverageWake
        }
        return if (type == TYPE_BUSINESS) {
            if (day == 1f) 11f else TIME_BUSINESS_AVERAGE_START
        } else {
            TIME_AVERAGE_WAKE
        }
    }

    private fun onMomentChange() {
        reflectMoment()
    }

    private fun reflectMoment() {
        if (this.locationInfo == null) return

        val moment = this.moment ?: return
        val t = moment.getTimeMs()
        // A time of 0 is reported and ignored instead of being treated as a real date.
        if (t == 0L) {
            CrashReporter.report(IllegalStateException("date is NaN"))
            return
        }

        // The weekday and rise/set data are rebuilt only when the calendar day changes. date
        // starts at 0, so the first valid moment always rebuilds them.
        if (TimeUtil.getDayStart(this.date) != TimeUtil.getDayStart(t)) {
            this.date = t
            this.day = TimeUtil.getDayOfWeek(this.date)
            updateCivilianRiseSet()
        }
        updateRooms()
        scheduleTick()
    }

    private fun scheduleTick() {
        val roomLitCount = this.windowSheet.roomLitCount
        // The mean delay is ten minutes shared among the lit rooms, and the actual delay is a
        // random fraction of it. Example: 20 lit rooms give a mean of 30000 ms and a delay in [0,
        // 30000). With no lit rooms, or a zero draw, the delay is 5 minutes.
        var randomInterval = if (roomLitCount != 0) {
            val averageInterval = (10 * 60000f / roomLitCount.toFloat()).toLong()
            (averageInterval * Random.nextFloat()).toLong()
        } else {
            0L
        }

        if (randomInterval == 0L) randomInterval = 300000L /* 5min */

        timer.setDelay(randomInterval)
        timer.reset()
        timer.start()
    }

    private fun switchLights(delta: Int) {
        this.windowSheet.roomIndexOffset += delta
    }

    fun updateAirColorTransform(vAir: FloatArray) {
        windowSheet.updateAirColorTransform(vAir)
    }

    private fun updateCivilianRiseSet() {
        val locationInfo = this.locationInfo ?: return
        this.riseSet = RiseSet(
            locationInfo.earthPosition,
            this.date,
            locationInfo.timeZone,
            "civilianTwilight",
        )
    }

    private fun updateRooms() {
        val riseSet = this.riseSet ?: return
        if (this.moment == null) return
        val hourNow = getRealHour()

        val lightCoef = computeLightPercent(hourNow, riseSet.getRiseHour().toFloat(), riseSet.getSetHour().toFloat(), getRiseSetRadius())
        var sleepCoef = computeLightPercent(hourNow, getTimeAverageWake(), getTimeAverageSleep(), SLEEP_WAKE_RADIUS)
        // The floor of 0.1 keeps some windows lit outside wake hours. Dwellings are also capped at
        // 0.4, so sleepCoef stays in [0.1, 0.4] for them.
        sleepCoef = Math.max(0.1f, sleepCoef)

        if (type == TYPE_DWELLING) {
            sleepCoef = Math.min(sleepCoef, 0.4f)
        }

        // Example: 100 windows, lightCoef 1 and a dwelling sleepCoef of 0.4 give round(40.0) = 40
        // lit rooms.
        val litCount = MathUtils.roundToInt(windowSheet.windowCount * (lightCoef * sleepCoef))
        windowSheet.roomLitCount = litCount
    }

    private fun validateTimer() {
        // Both timers run only while play is true.
        timer.setTicking(play)
        liveTimer.setTicking(play)
    }

    override fun doBeforeChildrenDispose() {
        windowSheet.dispose()
    }

    override fun doDispose() {
        this.moment?.onChange?.remove(onMomentChange)
        // Going through the setter runs onMomentChange with a null moment, and reflectMoment then
        // returns early.
        this.moment = null

        timer.stop()
        timer.onTick.remove(tickUpdate)
        liveTimer.stop()
        liveTimer.onTick.remove(tickLive)
    }

    override fun doStageAdded() {
        // Static renders recompute the lit count only while this object is on a stage.
        requireStage().renderer.onStaticRender.add(onStaticRenderTick)
    }

    override fun doStageRemoved() {
        requireStage().renderer.onStaticRender.remove(onStaticRenderTick)
    }

    fun getPlay(): Boolean {
        return play
    }

    fun setPlay(value: Boolean) {
        if (play == value) return
        play = value
        validateTimer()
    }

    companion object {
        private const val DEBUG_ON: Boolean = false
        const val TYPE_DWELLING: Int = 1
        const val TYPE_BUSINESS: Int = 2

        protected const val SLEEP_WAKE_RADIUS: Float = 2f
        protected const val TIME_AVERAGE_SLEEP: Float = 22.5f
        protected const val TIME_AVERAGE_WAKE: Float = 8f
        protected const val TIME_BUSINESS_AVERAGE_START: Float = 9f
        protected const val TIME_BUSINESS_AVERAGE_END: Float = 18f
    }
}
