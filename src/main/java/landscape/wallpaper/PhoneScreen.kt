package landscape.wallpaper

import yo.wallpaper.Wallpaper

/**
 * The wallpaper's screen on a phone: the landscape fills the screen, with the HUD over it and the
 * landscape panel along the bottom. The dark glass dims the landscape as the sun rises, so that
 * what shows over it stays readable (not over the plain sky and ocean landscapes); the top cover
 * shades the top of the screen while it is on.
 */
open class PhoneScreen(engine: Wallpaper.WallpaperEngine) : LandscapeScreenBase(engine) {
    override fun onInitialized() {
        val darkGlass = getDarkGlass()
        val isGlassVisible = !isSkyOrOceanLandscape(getLandscape())
        darkGlass.isVisible = isGlassVisible
        // The view and the screen's flag take the same visibility.
        setDarkGlassVisible(isGlassVisible)
        landscapeContainer.addChild(darkGlass)
        updateDarkGlassAlpha(darkGlass)
        // At index 0, so the top cover lies under the rest of the HUD.
        hud.addChildAt(getTopCover(), 0)
    }

    override fun doLayout() {
        val width = width
        val height = height
        getLandscape().view.setSize(width, height)
        // The glass store may be null; then the other parts still take the new size.
        darkGlassStore?.setSize(width, height)
        hud.setSize(width, height)
        val topCover = getTopCover()
        topCover.isVisible = topCoverVisible
        topCover.setSize(width, layoutManager.getTopCoverHeight(densityScale))
        layoutPanel(width, height)
    }

    protected open fun layoutPanel(width: Float, height: Float) {
        val panelHeight = layoutManager.getPanelHeight(densityScale)
        // The panel sits on the bottom edge: on a 1000-high screen a 100-high panel starts at y
        // 900.
        landscapePanel.setBounds(0f, height - panelHeight, width, panelHeight)
    }
}
