package ui

/**
 * The sizes a landscape screen lays its parts out by.
 */
class LayoutManager {
    /**
     * The height of the landscape panel, at the screen's density scale.
     */
    fun getPanelHeight(densityScale: Int): Float = PANEL_HEIGHT_DP * densityScale

    /**
     * The height of the top cover, at the screen's density scale.
     */
    fun getTopCoverHeight(densityScale: Int): Float = TOP_COVER_HEIGHT_DP * densityScale

    private companion object {
        /**
         * At a density scale of 2, the panel is 96 high and the top cover 160.
         */
        const val PANEL_HEIGHT_DP = 48f
        const val TOP_COVER_HEIGHT_DP = 80f
    }
}
