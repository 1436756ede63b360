/*
 * Tints the fragment's preview with the sky color for the fragment's local hour. It sets the hour,
 * applies the moment model, updates the context and reads the sky color, then sets a
 * LightingColorFilter on the UI thread. Nothing is applied if the activity is null.
 */
package photoedit

import android.graphics.LightingColorFilter

class ColorFilterAction(val fragment: SkyEraserFragment) : () -> Unit {
    override fun invoke() {
        val view = fragment.landscapeView
        val context = view.context
        val moment = context.momentModel
        val time = context.time
        time.setLocalRealHour(fragment.localRealHour)
        moment.apply()
        context.update()
        val sky = context.sky
        val lightingColor: Int = sky.getColor()
        val activity = fragment.activity
        activity?.runOnUiThread { applyColorFilter(lightingColor, fragment) }
    }

    private fun applyColorFilter(lightingColor: Int, fragment: SkyEraserFragment) {
        val colorFilter = LightingColorFilter(lightingColor, 0)
        fragment.previewView.colorFilter = colorFilter
    }
}
