package time

import java.text.ParseException
import java.util.Calendar
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Time as milliseconds since the epoch, 0 meaning unset.
 */
object TimeUtil {
    private const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private var gmtCorrectionMs = 0L

    /**
     * The device clock corrected by the user's setting (see [setGmtCorrectionMinutes]).
     */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis() + gmtCorrectionMs

    /**
     * The same as [now]: times since the epoch are GMT.
     */
    @JvmStatic
    fun gmtNow(): Long = now()

    /**
     * The minutes the device clock is off by, which [now] adds.
     */
    @JvmStatic
    fun setGmtCorrectionMinutes(minutes: Int) {
        gmtCorrectionMs = minutes * 60_000L
    }

    /**
     * The time in UTC as text that [parseTime] reads back; null for an unset time.
     */
    @JvmStatic
    fun formatTime(time: Long): String? {
        if (time == 0L) return null
        return createFormat().format(time)
    }

    /**
     * 0 (unset) for null or text that is not a time written by [formatTime].
     */
    @JvmStatic
    fun parseTime(text: String?): Long {
        if (text == null) return 0L
        return try {
            createFormat().parse(text)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /**
     * The day of text "yyyy-MM-dd" as its start in UTC (a local day read as UTC); 0 (unset) for
     * null or other text.
     */
    @JvmStatic
    fun parseDate(text: String?): Long {
        if (text == null) return 0L
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(text)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /**
     * True when [time] holds no time: the event it stands for does not happen (a sunrise in polar
     * night) or is not known.
     */
    @JvmStatic
    fun isAbsent(time: Long): Boolean = time == 0L

    /**
     * True when [time] was never set (0) or was cleared with a negative marker (a discarded start).
     */
    @JvmStatic
    fun isUnset(time: Long): Boolean = time <= 0L

    /**
     * The number of calendar days, in the device's time zone, from the day of [from] to the day of
     * [to]: 0 on the same day, 1 on the next.
     */
    @JvmStatic
    fun daysBetween(to: Long, from: Long): Long = localDayNumber(to) - localDayNumber(from)

    private fun localDayNumber(time: Long): Long =
        Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY_MS)

    /**
     * The current moment, to take its [yearOf] and [monthOf].
     */
    @JvmStatic
    fun today(): Long = now()

    /**
     * The current local time of a place [timeZone] hours from GMT, as a GMT time: its GMT fields
     * are the place's date and clock.
     */
    @JvmStatic
    fun localDate(timeZone: Float): Long = now() + (timeZone * HOUR_MS).toLong()

    /**
     * The GMT day of [time] as "MM-dd".
     */
    @JvmStatic
    fun formatMonthDay(time: Long): String {
        val format = SimpleDateFormat("MM-dd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(time)
    }

    @JvmStatic
    fun yearOf(time: Long): Int = localCalendar(time).get(Calendar.YEAR)

    /**
     * The month of [time] in the device's time zone, 1 for January.
     */
    @JvmStatic
    fun monthOf(time: Long): Int = localCalendar(time).get(Calendar.MONTH) + 1

    private fun localCalendar(time: Long): Calendar = Calendar.getInstance().apply { timeInMillis = time }

    /**
     * Reads a time that [fromTimestamp] wrote; 0 (unset) for null or anything else.
     */
    @JvmStatic
    fun toTimestamp(json: JsonElement?): Long = parseTime((json as? JsonPrimitive)?.contentOrNull)

    /**
     * The time as JSON text, null for an unset (0) time.
     */
    @JvmStatic
    fun fromTimestamp(time: Long): JsonElement? = formatTime(time)?.let { JsonPrimitive(it) }

    /**
     * The hour of day (0-23) of a local time, the wall clock read as UTC.
     */
    @JvmStatic
    fun getHours(time: Long): Int = Math.floorMod(time, DAY_MS).toInt() / HOUR_MS

    /**
     * The minutes (0-59) of a local time, the wall clock read as UTC.
     */
    @JvmStatic
    fun getMinutes(time: Long): Int = Math.floorMod(time, HOUR_MS.toLong()).toInt() / MINUTE_MS

    /**
     * The hour of day of a local time with its minutes as a fraction, 18.5 at 18:30.
     */
    @JvmStatic
    fun getHour(time: Long): Float = Math.floorMod(time, DAY_MS) / HOUR_MS.toFloat()

    /**
     * The start (00:00) of the day of a local time.
     */
    @JvmStatic
    fun getDayStart(time: Long): Long = Math.floorDiv(time, DAY_MS) * DAY_MS

    /**
     * The day of week of a local time, 1 (Sunday) to 7 (Saturday) as Calendar counts them.
     */
    @JvmStatic
    fun getDayOfWeek(time: Long): Float = (Math.floorMod(Math.floorDiv(time, DAY_MS) + 4, 7L) + 1).toFloat()

    /**
     * The days from the day of local time [from] to the day of [to]: 0 on the same day.
     */
    @JvmStatic
    fun dayDelta(from: Long, to: Long): Long = Math.floorDiv(to, DAY_MS) - Math.floorDiv(from, DAY_MS)

    /**
     * True when the hour [time] lies in [start, end), a range that may run past midnight (22 to 6).
     */
    @JvmStatic
    fun isTimeInRange(time: Float, start: Float, end: Float): Boolean =
        if (start <= end) time >= start && time < end else time >= start || time < end

    /**
     * A duration in hours as hours and minutes, "5:45" for 5.75; minutes are rounded.
     */
    @JvmStatic
    fun format(hours: Float): String {
        val minutes = Math.round(hours * 60)
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60)
    }

    /**
     * The time in UTC to the second, without a zone: "2024-05-01T10:00:00".
     */
    @JvmStatic
    fun formatGmt(time: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    private const val MINUTE_MS = 60 * 1000
    private const val HOUR_MS = 60 * MINUTE_MS
    private const val DAY_MS = 24L * HOUR_MS

    private fun createFormat(): SimpleDateFormat {
        val format = SimpleDateFormat(TIME_FORMAT, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }
}
