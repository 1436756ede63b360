package util

import text.TextUtil

/**
 * The name some Java callers use for [TextUtil].
 */
object ObjectUtil {
    @JvmStatic
    fun equal(a: String?, b: String?): Boolean = TextUtil.equal(a, b)
}
