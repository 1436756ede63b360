package w6

import android.content.res.Resources

/**
 * The stage's UI settings: the theme that controls take their skins from, and the UI scale.
 */
class UiManager {
    val theme = Theme()

    /**
     * The window open over the stage, null for none.
     */
    var activeWindow: UiWindow? = null

    /**
     * Set once the stage's UI atlas is loaded; null before.
     */
    var init: StageInit? = null
        private set

    /**
     * The setter is private, so init is set only through here.
     */
    fun setInit(value: StageInit) {
        init = value
    }

    /**
     * Pixels per density-independent pixel of the screen.
     */
    fun getScale(): Float = Resources.getSystem().displayMetrics.density
}
