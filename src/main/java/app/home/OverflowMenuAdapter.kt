/*
 * Binds the menu rows to a list view through two view types, divider and item. Each inflated view
 * is tagged with its type under R.id.overflow_menu_list, so a recycled view is reused only for a
 * row of the same type. An item row's emoji, icon, subtitle and colours are set again on every
 * bind.
 */
package app.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import yo.app.R

/**
 * Shows [items] as menu rows: a divider as a thin line, other items with an emoji or icon, the
 * title and a subtitle when there is one.
 */
class OverflowMenuAdapter(private val activity: Activity, private val items: List<MenuItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): MenuItem = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Kind 1 maps to type 1, the divider layout; every other kind, offers included, maps to type
     * 0.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].kind == 1) 1 else 0

    /**
     * Divider rows can't be tapped.
     */
    override fun isEnabled(position: Int): Boolean = items[position].kind != 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val type = getItemViewType(position)
        // measureContentWidth passes one view for all rows, so a view of the other type is not
        // reused.
        val reusable = convertView?.takeIf { it.getTag(R.id.overflow_menu_list) == type }
        // A divider binds no data, so it is returned as it was inflated or reused.
        if (type == 1) {
            return reusable ?: activity.layoutInflater.inflate(R.layout.overflow_menu_divider, parent, false).also {
                it.setTag(R.id.overflow_menu_list, type)
            }
        }
        val view = reusable ?: activity.layoutInflater.inflate(R.layout.overflow_menu_item, parent, false).also {
            it.setTag(R.id.overflow_menu_list, type)
        }
        val emoji = view.findViewById<TextView>(R.id.emoji)
        val icon = view.findViewById<ImageView>(R.id.icon)
        // The emoji wins unless useIcon is set. The icon shows only when no emoji does and iconId
        // is above 0, so -1 hides it. For example, an emoji with useIcon set and iconId 0 shows
        // neither.
        val showEmoji = item.emoji != null && !item.useIcon
        emoji.visibility = if (showEmoji) View.VISIBLE else View.GONE
        emoji.text = item.emoji
        icon.visibility = if (!showEmoji && item.iconId > 0) View.VISIBLE else View.GONE
        if (item.iconId > 0) icon.setImageResource(item.iconId)
        val title = view.findViewById<TextView>(R.id.title)
        title.text = item.title
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        subtitle.visibility = if (item.subtitle != null) View.VISIBLE else View.GONE
        subtitle.text = item.subtitle
        // Both branches set the colours, so a reused view never keeps a highlighted row's colours.
        if (item.highlighted) {
            view.setBackgroundColor(item.backgroundColor)
            title.setTextColor(item.textColor)
            subtitle.setTextColor(item.textColor)
        } else {
            view.background = null
            title.setTextColor(DEFAULT_TEXT_COLOR)
            subtitle.setTextColor(DEFAULT_TEXT_COLOR)
        }
        return view
    }

    private companion object {
        /**
         * 0xFF202124 is above Int.MAX_VALUE and so is a Long literal; toInt keeps its 32 bits as
         * an ARGB Int.
         */
        const val DEFAULT_TEXT_COLOR = 0xFF202124.toInt()
    }
}
