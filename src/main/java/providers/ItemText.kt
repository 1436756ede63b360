package providers

/**
 * The texts of a provider's row.
 */
class ItemText {
    /**
     * The provider's current temperature, without the unit.
     */
    @JvmField
    var temperature: String? = null
}
