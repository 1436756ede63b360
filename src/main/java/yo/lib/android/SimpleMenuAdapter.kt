package yo.lib.android

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A list of menu items, each shown as its label in the text view of the item layout.
 */
class SimpleMenuAdapter(context: Context, layoutId: Int, textViewId: Int, items: Array<Item>) :
    ArrayAdapter<SimpleMenuAdapter.Item>(context, layoutId, textViewId, items) {

    class Item(val label: String, val value: String) {
        /**
         * ArrayAdapter shows an item's toString in the text view, so the label is shown and value
         * is not.
         */
        override fun toString(): String = label
    }
}
