package tuples

/**
 * Pair building for Java code.
 */
object Tuples {
    /**
     * Gives Java callers a Kotlin Pair without the infix to.
     */
    @JvmStatic
    fun <A, B> to(first: A, second: B): Pair<A, B> = Pair(first, second)
}
