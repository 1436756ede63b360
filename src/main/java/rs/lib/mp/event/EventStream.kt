package rs.lib.mp.event

/**
 * Listeners run in the order they were added. A dispatch works on a copy of the list, so a
 * listener added or removed by another listener takes effect from the next dispatch.
 */
open class EventStream<T> {
    private var listeners = ArrayList<Entry<T>>()

    fun add(listener: EventListener<in T>) = add(listener, false)

    @JvmSynthetic
    fun add(listener: (T) -> Unit) = add(FunctionListener(listener), false)

    fun addOnce(listener: EventListener<in T>) = add(listener, true)

    @JvmSynthetic
    fun addOnce(listener: (T) -> Unit) = add(FunctionListener(listener), true)

    private fun add(listener: EventListener<in T>, once: Boolean) {
        // Copy-on-write: a dispatch already looping over the old list is not disturbed.
        val copy = ArrayList(listeners)
        copy.add(Entry(listener, once))
        listeners = copy
    }

    fun remove(listener: EventListener<in T>) {
        // Removes only the first entry of that listener, so a listener added twice stays once.
        val index = listeners.indexOfFirst { it.listener == listener }
        if (index == -1) return
        val copy = ArrayList(listeners)
        copy.removeAt(index)
        listeners = copy
    }

    /**
     * A new lambda instance does not equal the one added, so nothing is removed.
     */
    fun remove(listener: (T) -> Unit) = remove(FunctionListener(listener))

    fun removeAll() {
        listeners = ArrayList()
    }

    fun contains(listener: EventListener<in T>): Boolean = listeners.any { it.listener == listener }

    /**
     * A null value stands for "no value", for streams that only signal that something happened.
     */
    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T?) {
        for (entry in listeners) {
            if (entry.once) {
                // A one-shot listener that was already removed by an earlier one is skipped.
                if (!listeners.contains(entry)) continue
                // Removed before it runs, so a dispatch made from inside the listener does not
                // reach it again.
                remove(entry.listener)
            }
            // The unchecked cast lets null through, even to listeners of a non-null type.
            entry.listener.onEvent(value as T)
        }
    }

    open fun dispatch() = dispatch(null)

    private class Entry<T>(val listener: EventListener<in T>, val once: Boolean)

    /**
     * Wraps a Kotlin function; two wrappers of equal functions (the same function reference) are
     * equal, so remove(::f) finds add(::f).
     */
    private class FunctionListener<T>(val function: (T) -> Unit) : EventListener<T> {
        override fun onEvent(e: T) = function(e)

        override fun equals(other: Any?) = other is FunctionListener<*> && other.function == function

        override fun hashCode() = function.hashCode()
    }
}
