package features

/**
 * Features still being tried: on in debug and test builds only.
 */
class Features {
    private var enabled = false

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    companion object {
        @JvmField
        val instance = Features()
    }
}
