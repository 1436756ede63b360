package w6

import rs.lib.mp.event.EventStream

/**
 * Where the landscape labels begin: buttons that reach below [boundary] turn their skins opaque.
 */
class LabelInfo {
    /**
     * Fires with this info when the boundary moves.
     */
    val onChange = EventStream<LabelInfo>()

    /**
     * The stage y of the top of the labels; -1 while there are none.
     */
    var boundary = -1f
        set(value) {
            // Setting the same value fires nothing, so listeners run only on a real move.
            if (field == value) return
            field = value
            onChange.dispatch(this)
        }
}
