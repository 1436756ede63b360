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

    /**
     * 0 normal, 1 a screenshot, 2 a square screenshot: the landscape panel as high as it is wide.
     */
    private var screenshotMode = 0

    init {
        name = "windowScreen"
        addChild(landscapePanel)
        // The renderer takes this screen as its home view as soon as the screen is built.
        renderer.homeView = this
    }

    fun setScreenshotMode(mode: Int) {
        // The same mode causes no relayout.
        if (screenshotMode == mode) return
        screenshotMode = mode
        invalidate()
    }

    fun getRenderer(): Renderer = renderer

    fun getLandscapePanel(): LandscapePanel = landscapePanel

    fun getMediaController(): MediaController = mediaController

    override fun doLayout() {
        // Mode 2 makes a square. Example: 720 wide gives 720 by 720, whatever the stage's height.
        landscapePanel.setSize(width, if (screenshotMode == 2) width else height)
        landscapePanel.apply()
    }
}
