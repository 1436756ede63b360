package rs.lib.mp.event

/**
 * A change event carrying what changed (a delta object of the sender's own kind).
 */
class DeltaEvent(type: String, delta: Any?) : DataEvent(type, delta) {
    /**
     * The same value as data, under the change's name.
     */
    val delta: Any?
        get() = data
}
