package display

import android.content.Context
import kotlin.math.roundToInt

/**
 * For example, density 1.5 gives 2 and 2.625 gives 3.
 */
object DisplayUtils {
    /**
     * The scale of the pictures made for the screen's density: 1 at 160 dpi, 2 at 320 dpi and so
     * on, at least 1.
     */
    @JvmStatic
    fun getDensityScale(context: Context): Int = context.resources.displayMetrics.density.roundToInt().coerceAtLeast(1)
}
