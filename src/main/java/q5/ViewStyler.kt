package q5

import android.graphics.Typeface
import android.widget.TextView

object ViewStyler {
    /**
     * Gives [view] the app's text style, bold when [bold].
     */
    fun applyStyle(view: TextView, bold: Boolean) {
        // Keeps the current family; only the weight changes.
        view.typeface = Typeface.create(view.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }
}
