package astro

import kotlin.math.cos

/**
 * The moon's phase at a moment from its age in the mean synodic month (29.530589 days), counted
 * from the new moon of 2000-01-06 18:14 GMT; good to about half a day.
 */
object MoonPhaseCalculator {
    /**
     * About 29.53 days: 29.530589 × 86,400,000 ≈ 2,551,442,890 ms.
     */
    private const val SYNODIC_MONTH_MS = 29.530589 * 86400000.0
    private const val NEW_MOON_MS = 947182440000.0

    /**
     * The share of the month gone by at [time] (GMT milliseconds): 0 at new moon, 0.5 at full moon.
     */
    @JvmStatic
    fun getAge(time: Long): Double {
        // Moments before the reference new moon give a negative share, moved into 0..1 below.
        val age = ((time - NEW_MOON_MS) / SYNODIC_MONTH_MS) % 1.0
        return if (age < 0) age + 1.0 else age
    }

    /**
     * The lit share of the moon's disc at [time], 0 at new moon and 1 at full moon.
     */
    @JvmStatic
    fun getIllumination(time: Long): Double = (1 - cos(2 * Math.PI * getAge(time))) / 2
}
