package provider

/**
 * The alarm clock's content provider: the start sets its authority.
 */
object ProviderUtil {
    /**
     * Null until the start calls setAuthority; a later call replaces it.
     */
    private var authority: String? = null

    @JvmStatic
    fun setAuthority(value: String) {
        authority = value
    }
}
