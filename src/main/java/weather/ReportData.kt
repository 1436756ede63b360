package weather

import androidx.work.Data

/**
 * A user's report of the weather at a place: where ([latitude], [longitude]), when ([gmt], the
 * observation time), what they saw ([weather], a weather id of UserWeatherKt, and the
 * [temperature] in degrees Celsius, NaN when not given). It is worth sending for [holdFor]
 * milliseconds after the observation. It travels to ReportWeatherWorker as its input data, under
 * the keys the server takes.
 */
class ReportData(
    private val latitude: Double,
    private val longitude: Double,
    private val gmt: Long,
    private val holdFor: Long,
    private val weather: String,
    private val temperature: Float = Float.NaN
) {
    fun getGmt(): Long = gmt

    fun getHoldFor(): Long = holdFor

    /**
     * The temperature is put even when NaN; fromData reads it back as NaN, the same as for a
     * missing key.
     */
    fun toData(): Data = Data.Builder()
        .putDouble(KEY_LATITUDE, latitude)
        .putDouble(KEY_LONGITUDE, longitude)
        .putLong(KEY_OBSERVED, gmt)
        .putLong(KEY_HOLD_FOR, holdFor)
        .putString(KEY_WEATHER, weather)
        .putFloat(KEY_TEMPERATURE, temperature)
        .build()

    /**
     * fromData falls back to NaN for a missing position, 0 for missing times and an empty weather
     * id, rather than failing.
     */
    companion object {
        // toData and fromData share these key names, so what one writes the other reads.
        private const val KEY_LATITUDE = "lat"
        private const val KEY_LONGITUDE = "lon"
        private const val KEY_OBSERVED = "utc_observed"
        private const val KEY_HOLD_FOR = "holdFor"
        private const val KEY_WEATHER = "weather"
        private const val KEY_TEMPERATURE = "temperature"

        /**
         * Reads what [toData] wrote.
         */
        @JvmStatic
        fun fromData(data: Data): ReportData = ReportData(
            data.getDouble(KEY_LATITUDE, Double.NaN),
            data.getDouble(KEY_LONGITUDE, Double.NaN),
            data.getLong(KEY_OBSERVED, 0L),
            data.getLong(KEY_HOLD_FOR, 0L),
            data.getString(KEY_WEATHER) ?: "",
            data.getFloat(KEY_TEMPERATURE, Float.NaN)
        )
    }
}
