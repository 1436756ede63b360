package screen

import ad.LandscapeContext
import render.Renderer
import rs.lib.mp.gl.display.LayoutBox
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * The window's screen on the stage: the landscape panel over the whole stage, sized with it.
 */
class WindowScreen(private val renderer: Renderer, context: LandscapeContext) : LayoutBox() {
    private val landscapePanel = LandscapePanel(LandscapeHost(context))
    private val mediaController = MediaController(context)

    init {
        name = "windowScreen"
        addChild(landscapePanel)
    }

    fun getRenderer(): Renderer = renderer

    fun getLandscapePanel(): LandscapePanel = landscapePanel

    fun getMediaController(): MediaController = mediaController

    override fun doLayout() {
        landscapePanel.setSize(width, height)
        landscapePanel.apply()
    }
}
