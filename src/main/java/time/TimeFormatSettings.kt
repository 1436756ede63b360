package time

import android.text.format.DateFormat
import app.system.RsSystemContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * How times of day are written: 24-hour or 12-hour clock, as the device is set.
 */
class TimeFormatSettings(val is24Hour: Boolean) {
    /**
     * A local time (the wall clock read as UTC) as text, with seconds if [showSeconds] and, on a
     * 12-hour clock, with the AM/PM mark if [showAmPm].
     */
    fun format(time: Long, showSeconds: Boolean, showAmPm: Boolean): String {
        val pattern = StringBuilder(if (is24Hour) "H:mm" else "h:mm")
        if (showSeconds) pattern.append(":ss")
        if (!is24Hour && showAmPm) pattern.append(" a")
        // Locale.US keeps Latin digits and the AM/PM marks whatever the device's locale. For
        // 13:05:09, a 12-hour clock with both flags gives "1:05:09 PM", and a 24-hour clock
        // without seconds gives "13:05".
        val format = SimpleDateFormat(pattern.toString(), Locale.US)
        // UTC prints the stored fields unchanged, since local times here are wall clocks read as
        // UTC.
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(time)
    }

    companion object {
        /**
         * The settings of the device's current clock format.
         */
        @JvmStatic
        fun current(): TimeFormatSettings = TimeFormatSettings(DateFormat.is24HourFormat(RsSystemContext.get().context))
    }
}
