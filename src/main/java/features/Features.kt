package features

/**
 * Features still being tried: on in debug and test builds only.
 */
class Features {
    /**
     * Off until setEnabled(true); isContentLandscapeSupported() reads this shared instance.
     */
    private var enabled = false

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    companion object {
        @JvmField
        val instance = Features()

        /**
         * Landscapes opened from content uris are still being tried.
         */
        @JvmStatic
        fun isContentLandscapeSupported(): Boolean = instance.enabled
    }
}
