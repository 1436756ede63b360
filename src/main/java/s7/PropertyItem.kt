package s7

/**
 * A row of a settings list: the property [key] of the row [id], shown under [label].
 */
class PropertyItem(val id: String, val key: String) {
    /**
     * Null until a label has been given.
     */
    var label: String? = null
}
