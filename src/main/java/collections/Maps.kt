package collections

/**
 * Map building for Java code.
 */
object Maps {
    /**
     * A read-only map of [pairs], in their order.
     */
    @JvmStatic
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(*pairs)
}
