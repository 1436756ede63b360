/*
 * Builds localized one-line labels for a moment's sunrise, sunset and day length from the day's
 * SunRiseSetTime. Each function requires momentModel.day.sunRiseSetTime to be non-null, throwing
 * IllegalStateException otherwise, and shows the lowercased localized "Absent" for a missing time.
 */
package yo.lib.mp.model.location.moment

import astro.SunRiseSetTime
import x6.Localization
import time.TimeFormatSettings
import time.TimeUtil

object MomentModelUtil {
    @JvmStatic
    fun formatDayLength(momentModel: MomentModel): String {
        val title = Localization.localize("Day Length")
        val time: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunrise = time.sunrise
        val sunset = time.sunset
        val length: String
        if (TimeUtil.isAbsent(sunrise) || TimeUtil.isAbsent(sunset)) {
            length = Localization.localize("Absent").lowercase()
        } else {
            // wrap around midnight so the interval is never negative
            val riseSetInterval =
                (((TimeUtil.getHours(sunset) * 60).toFloat() + TimeUtil.getMinutes(sunset).toFloat()) + 24 * 60 - ((TimeUtil.getHours(sunrise) * 60).toFloat() + TimeUtil.getMinutes(sunrise).toFloat())) % (24 * 60)
            // The minute difference is turned into hours for TimeUtil.format, e.g. sunrise 22:00
            // (1320) and sunset 06:00 (360) give (360 + 1440 - 1320) % 1440 = 480 minutes, so 8
            // hours.
            length = TimeUtil.format(riseSetInterval / 60)
        }
        return "$title $length"
    }

    @JvmStatic
    fun formatSunrise(momentModel: MomentModel): String {
        val time: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        // A raw value of 0L counts as absent; any other value is formatted with the current
        // TimeFormatSettings.
        val sunrise =
            if (time.sunrise != 0L) TimeFormatSettings.current().format(time.sunrise, false, true)
            else Localization.localize("Absent").lowercase()
        return Localization.localize("Sunrise") + " " + sunrise
    }

    @JvmStatic
    fun formatSunset(momentModel: MomentModel): String {
        val time: SunRiseSetTime = checkNotNull(momentModel.day.sunRiseSetTime)
        val sunset =
            if (time.sunset != 0L) TimeFormatSettings.current().format(time.sunset, false, true)
            else Localization.localize("Absent").lowercase()
        return Localization.localize("Sunset") + " " + sunset
    }
}
