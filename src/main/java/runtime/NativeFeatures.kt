package runtime

/**
 * Whether the app may use its native code; off on devices known to crash in it.
 */
object NativeFeatures {
    /**
     * A JVM field, so Java reads and sets it as NativeFeatures.enabled.
     */
    @JvmField
    var enabled = true
}
