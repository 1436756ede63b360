package core

/**
 * Reads and writes one property of an object, so the property can be handed on (e.g. to an
 * animation).
 */
interface PropertyWrapper<T> {
    /**
     * The property's value, read from the object this wraps.
     */
    fun get(): T

    fun set(value: T)
}
