package app.home

/**
 * A row of the overflow or surprise menu: [title] shown with an emoji or an icon ([iconId], -1
 * for none). [kind] 0 is a plain item, 1 a divider, 2 an offer (ad or purchase).
 */
class MenuItem(val id: Int, val kind: Int, var iconId: Int, val title: String) {
    /**
     * A plain item.
     */
    constructor(id: Int, iconId: Int, title: String) : this(id, 0, iconId, title)

    /**
     * Shown instead of the icon unless [useIcon].
     */
    var emoji: String? = null
    var useIcon = false
    var subtitle: String? = null

    /**
     * Highlighted rows are drawn in [backgroundColor] and [textColor] (ARGB).
     */
    var highlighted = false
    var backgroundColor = 0
        private set
    var textColor = 0
        private set

    /**
     * The untranslated title, for analytics.
     */
    private var label: String? = null

    fun getLabel(): String? = label

    fun setLabel(value: String?) {
        label = value
    }

    /**
     * A Long takes literals like 0xFFFFAA00; toInt() keeps the low 32 bits, the ARGB colour.
     */
    fun setBackgroundColor(color: Long) {
        backgroundColor = color.toInt()
    }

    fun setTextColor(color: Long) {
        textColor = color.toInt()
    }

    companion object {
        /**
         * Id -1, no icon, empty title.
         */
        fun divider(): MenuItem = MenuItem(-1, 1, -1, "")
    }
}
