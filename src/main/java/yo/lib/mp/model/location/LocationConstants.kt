package yo.lib.mp.model.location

/**
 * The country ids are bare GeoNames numbers, without the "gn:" prefix.
 */
object LocationConstants {
    /**
     * Countries where the radar comes from Foreca, by GeoNames country id.
     */
    private val FORECA_RADAR_COUNTRIES = setOf(
        "2635167", // United Kingdom
        "2963597", // Ireland
        "2921044", // Germany
        "3017382", // France
        "2750405", // Netherlands
        "2802361", // Belgium
        "2661886", // Sweden
        "3144096", // Norway
        "660013", // Finland
        "2623032" // Denmark
    )

    /**
     * A "gn:"-prefixed id never matches, and null gives false.
     */
    @JvmStatic
    fun isForecaRadarCountry(countryId: String?): Boolean = countryId != null && countryId in FORECA_RADAR_COUNTRIES
}
