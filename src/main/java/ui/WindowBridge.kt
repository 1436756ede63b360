/*
 * Builds a row of seven equally wide buttons over the window's container in attach() and removes
 * it in dispose(). Each button reads its handler from the window's UI handlers only when tapped.
 * So a handler set after attach() still runs, and a null handler makes the tap do nothing.
 */
package ui

import android.widget.Button
import android.widget.LinearLayout
import app.host.LandscapeWindow
import x6.Translator

/**
 * The window's Android side: a row of buttons over the GL area that run the window's handlers.
 */
class WindowBridge(private val window: LandscapeWindow) {
    private var row: LinearLayout? = null

    fun attach() {
        val handlers = window.getUiHandlers()
        val row = LinearLayout(window.context)
        row.orientation = LinearLayout.HORIZONTAL
        addButton(row, "Landscape") { handlers.landscapeButtonAction }
        addButton(row, "Share") { handlers.shareButtonAction }
        addButton(row, "Radar") { handlers.radarButtonAction }
        addButton(row, "Search") { handlers.locationSearchButtonAction }
        addButton(row, "Help") { handlers.helpButtonAction }
        addButton(row, "Pro") { handlers.proButtonAction }
        addButton(row, "Menu") { handlers.menuButtonAction }
        window.container.addView(row)
        this.row = row
    }

    private fun addButton(row: LinearLayout, label: String, action: () -> (() -> Unit)?) {
        val button = Button(window.context)
        button.text = Translator.get(label)
        button.textSize = 10f
        button.setOnClickListener { action()?.invoke() }
        // Width 0 with weight 1 splits the row's width evenly among the buttons.
        row.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }

    fun dispose() {
        row?.let { window.container.removeView(it) }
        row = null
    }
}
