package screen

import rs.lib.mp.gl.display.LayoutBox
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * The panel that shows the window's landscape: its holder, scaled so the landscape's content fills
 * the panel's height.
 */
class LandscapePanel(val landscapeHost: LandscapeHost) : LayoutBox() {
    private val landscapeHolder = LandscapeHolder(landscapeHost)

    init {
        name = "landscapePanel"
        addChild(landscapeHolder)
    }

    fun getLandscapeHolder(): LandscapeHolder = landscapeHolder

    override fun doLayout() {
        // Sized before its layout, which reads the holder's width and height.
        landscapeHolder.setSize(width, height)
        landscapeHolder.layout()
    }
}
