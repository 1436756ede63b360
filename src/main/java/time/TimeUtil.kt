package time

import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * Times as ms since the epoch (GMT) and their text form, ISO 8601 in GMT.
 */
object TimeUtil {
    /**
     * Null for the unset time 0.
     */
    @JvmStatic
    fun format(time: Long): String? = if (time == 0L) null else Instant.ofEpochMilli(time).toString()

    /**
     * Reads the text of [format] back; 0 for null or unreadable text.
     */
    @JvmStatic
    fun parseTime(text: String?): Long {
        if (text == null) return 0L
        return try {
            Instant.parse(text).toEpochMilli()
        } catch (e: DateTimeParseException) {
            0L
        }
    }
}
