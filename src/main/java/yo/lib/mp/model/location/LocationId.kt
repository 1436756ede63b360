package yo.lib.mp.model.location

/**
 * Location ids: server ids carry a source prefix ("gn:" for GeoNames), pseudo ids start with "#"
 * ("#home").
 */
object LocationId {
    const val HOME = "#home"
    private const val GN_PREFIX = "gn:"

    /**
     * A bare number is a GeoNames id and gets the "gn:" prefix; other ids are kept as they are.
     */
    @JvmStatic
    fun normalizeIdOrNull(id: String?): String? {
        // Both null and "" give null.
        if (id.isNullOrEmpty()) return null
        // Example: "2640729" becomes "gn:2640729"; "gn:2640729" and "#home" come back unchanged.
        if (id.all { it.isDigit() }) return GN_PREFIX + id
        return id
    }

    /**
     * Only a leading "gn:" is removed; any other id comes back unchanged.
     */
    @JvmStatic
    fun stripGn(id: String): String = id.removePrefix(GN_PREFIX)

    @JvmStatic
    fun stripGnOrNull(id: String?): String? = id?.let { stripGn(it) }
}
