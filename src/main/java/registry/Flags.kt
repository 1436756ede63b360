package registry

/**
 * Switch of the activity registry's checks; the start turns it on.
 */
object Flags {
    /**
     * False until the start sets it, so earlier reads see it off.
     */
    @JvmField
    var enabled = false
}
