package time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Time as milliseconds since the epoch, 0 meaning unset.
 */
object TimeUtil {
    private const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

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

    private fun createFormat(): SimpleDateFormat {
        val format = SimpleDateFormat(TIME_FORMAT, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }
}
