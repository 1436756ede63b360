package stats

/**
 * Bytes of pixel buffers allocated outside the Java heap and not yet released.
 */
object NativeMemoryCounter {
    /**
     * Exposed to Java as a static field, read and written directly.
     */
    @JvmField
    var allocatedBytes = 0L
}
