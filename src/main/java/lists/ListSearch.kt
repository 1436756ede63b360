package lists

/**
 * Finds the first element of a list that a [Matcher] accepts.
 */
object ListSearch {
    /**
     * Tells whether [item], set to each element in turn, is the one looked for.
     */
    abstract class Matcher<T> {
        @JvmField
        protected var item: T? = null

        protected abstract fun matches(): Boolean

        internal fun matches(element: T): Boolean {
            // Sets item before matches() reads it; item keeps the last element tried.
            item = element
            return matches()
        }
    }

    /**
     * The index of the first element [matcher] accepts, -1 for none.
     */
    @JvmStatic
    fun <T> indexOf(list: List<T>, matcher: Matcher<T>): Int = list.indexOfFirst { matcher.matches(it) }
}
