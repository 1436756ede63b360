package ui

import android.view.View

object ViewUtil {
    /**
     * Shows the view, or hides it without keeping its space.
     */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE rather than INVISIBLE, so the layout closes the gap the view leaves.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
