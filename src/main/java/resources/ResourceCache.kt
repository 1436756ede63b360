package resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import yo.app.R

/**
 * Drawables of the first screen, loaded once for the current night mode: [prepare] loads them,
 * [invalidate] drops them when the night mode changes.
 */
class ResourceCache(private val context: Context) {
    private val drawables = HashMap<Int, Drawable>()

    fun prepare() {
        for (id in STARTUP_DRAWABLES) {
            // Loaded ids are skipped, so repeated calls cost nothing until invalidate.
            if (drawables.containsKey(id)) continue
            // A drawable that cannot load is left out, not stored as null.
            ContextCompat.getDrawable(context, id)?.let { drawables[id] = it }
        }
    }

    fun invalidate() {
        drawables.clear()
    }

    companion object {
        private val STARTUP_DRAWABLES = intArrayOf(R.drawable.ic_yowindow, R.drawable.ic_settings_grey600_24dp)
    }
}
