package landscape.wallpaper

import kotlin.math.min
import yo.wallpaper.Wallpaper

/**
 * The wallpaper's screen on a tablet: as on a phone, but the landscape panel keeps to the left of
 * the bottom, at most [PANEL_MAX_WIDTH_DP] wide.
 */
class TabletScreen(engine: Wallpaper.WallpaperEngine) : PhoneScreen(engine) {
    override fun layoutPanel(width: Float, height: Float) {
        val panelHeight = layoutManager.getPanelHeight(densityScale)
        // At density 2 the panel is at most 960 px wide, and never wider than the screen.
        val panelWidth = min(width, PANEL_MAX_WIDTH_DP * densityScale)
        landscapePanel.setBounds(0f, height - panelHeight, panelWidth, panelHeight)
    }

    private companion object {
        const val PANEL_MAX_WIDTH_DP = 480f
    }
}
