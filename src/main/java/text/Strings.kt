package text

/**
 * [TextUtil]'s comparisons under the name Java callers use.
 */
object Strings {
    @JvmStatic
    fun areEqual(a: String?, b: String?): Boolean = TextUtil.areEqual(a, b)
}
