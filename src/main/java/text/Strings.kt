package text

/**
 * The name some Java callers use for [TextUtil].
 */
object Strings {
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = TextUtil.equal(a, b)

    @JvmStatic
    fun areEqual(a: String?, b: String?): Boolean = TextUtil.areEqual(a, b)
}
