package util

import android.content.res.Resources

/**
 * The screen's metrics.
 */
object ScreenMetrics {
    /**
     * Pixels per density-independent pixel.
     */
    val scale: Float
        get() = Resources.getSystem().displayMetrics.density
}
