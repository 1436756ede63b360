package yo.lib.mp.model.location.moment

import astro.DayTimeCalculator
import m6.DarkTime
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.time.Moment
import time.TimeUtil
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.weather.MomentWeather
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * A moment: a place (latitude and longitude in degrees, east and north positive, and its time
 * zone) and a time; [day] is the place's local day at that time, [astro] the sky then and
 * [weather] the place's weather. Changes gather in a [MomentModelDelta] that apply() sends on
 * [onChange].
 */
class MomentModel {
    var latitude = 0.0
        private set
    var longitude = 0.0
        private set
    var timeZone: TimeZone? = null
        private set

    /**
     * The known location the place was taken from, when it was.
     */
    var locationInfo: LocationInfo? = null
        private set

    /**
     * GMT milliseconds; 0 means now.
     */
    var time = 0L
        private set

    val day = MomentDay()

    @JvmField
    val astro = AstroModel()

    val weather = MomentWeather()

    /**
     * Puts the place's weather into [weather].
     */
    val weatherController = MomentWeatherController(this)

    /**
     * The moment's local day and time, as a window sets them.
     */
    val moment = Moment(this)

    /**
     * The part of the local day that is dark for people; null until the moment has a place.
     */
    var sunHumanDarkTime: DarkTime? = null
        private set

    /**
     * DeltaEvents carrying a MomentModelDelta.
     */
    val onChange = EventStream<DeltaEvent>()
    private var delta: MomentModelDelta? = null
    private val darkTimeCalculator = DayTimeCalculator()

    /**
     * The wall-clock time at the place, read as UTC.
     */
    val localTime: Long
        get() {
            // 0 is read as the current time on each read. Example: time 0 at a GMT+3 place gives
            // now plus 10800000 ms. With no time zone yet, the offset is 0.
            val moment = if (time == 0L) TimeUtil.now() else time
            return moment + (timeZone?.getOffset(moment) ?: 0)
        }

    /**
     * The start of the local day.
     */
    val date: Long
        get() = TimeUtil.getDayStart(localTime)

    /**
     * Marks the place as switched only when the latitude, longitude or zone differs, but
     * recomputes the day and sky on every call. The change reaches listeners at the next apply().
     */
    fun setLocation(latitude: Double, longitude: Double, timeZone: TimeZone) {
        if (this.latitude != latitude || this.longitude != longitude || this.timeZone != timeZone) {
            // Reuses a pending LocationDelta, so several switches before one apply() are reported
            // once.
            val location = requestDelta().location ?: MomentModelDelta.LocationDelta()
            location.switched = true
            requestDelta().location = location
        }
        this.latitude = latitude
        this.longitude = longitude
        this.timeZone = timeZone
        updateDay()
    }

    /**
     * Takes the place of a known location, at its standard time zone.
     */
    fun setLocationInfo(info: LocationInfo) {
        locationInfo = info
        val position = info.earthPosition
        // info.timeZone is in hours and may be fractional: 5.5 gives 19800000 ms. The zone has a
        // fixed offset with no daylight-saving shift.
        setLocation(position.latitude, position.longitude, SimpleTimeZone((info.timeZone * HOUR_MS).toInt(), "GMT"))
    }

    /**
     * The location the moment is at, with its weather.
     */
    val location: Location
        get() = Location(checkNotNull(locationInfo) { "no location" }.id)

    /**
     * Flags the moment only when the time differs, but updateDay runs on every call.
     */
    fun setTime(time: Long) {
        if (this.time != time) requestDelta().moment = true
        this.time = time
        updateDay()
    }

    /**
     * Sends the changes made since the last apply(), if any.
     */
    fun apply() {
        // The delta is cleared before dispatch, so changes made by listeners go into a new delta
        // for the next apply() instead of into the one being sent.
        val delta = delta ?: return
        this.delta = null
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
    }

    internal fun onWeatherChange() {
        requestDelta().weather = true
    }

    /**
     * The delta is created on first need, and apply() dispatches only when one exists.
     */
    private fun requestDelta(): MomentModelDelta = delta ?: MomentModelDelta().also { delta = it }

    private fun updateDay() {
        // Until setLocation has given a time zone, nothing is computed and astro is not flagged.
        val timeZone = timeZone ?: return
        // A time of 0 is taken as now only at this call, so the sky does not follow the clock
        // until the place or time is set again.
        val moment = if (time == 0L) TimeUtil.now() else time
        day.update(latitude, longitude, timeZone, moment)
        astro.update(latitude, longitude, moment)
        darkTimeCalculator.setTime(moment)
        // Computed at a sun altitude of -6 degrees, the civil twilight limit, so the dark time is
        // narrower than the span from sunset to sunrise.
        val twilight = darkTimeCalculator.getSunRiseSetTime(latitude, longitude, timeZone, -6.0)
        sunHumanDarkTime = DarkTime(twilight.sunset, twilight.sunrise)
        requestDelta().astro = true
    }

    private companion object {
        /**
         * An Int. Time zone offsets of up to ±14 hours (50400000 ms) fit in it.
         */
        const val HOUR_MS = 3600000
    }
}
