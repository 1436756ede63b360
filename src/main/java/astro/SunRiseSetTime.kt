package astro

/**
 * Sunrise and sunset of one day at one place, as the place's local time in milliseconds (the
 * wall-clock time read as if it were UTC); 0 where the sun does not rise or set that day (polar
 * day or polar night).
 */
class SunRiseSetTime(val sunrise: Long, val sunset: Long)
