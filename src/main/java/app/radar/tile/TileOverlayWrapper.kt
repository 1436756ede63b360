/*
 * Tracks loading state for one tile overlay: onTileLoading adds a tile and clears loaded, and
 * onTileLoaded removes it and sets loaded once no zoom group holds tiles. validate requires loaded
 * to be true exactly when nothing is pending, and throws otherwise. needsReset is set when tiles
 * finish while the overlay is shown, or by a provider, and show then clears the overlay's tile
 * cache through reset. attachOverlay must run before hide, reset or show on a hidden overlay,
 * because these require a non-null overlay.
 */
package app.radar.tile

import app.system.Logger
import rs.lib.mp.event.ObservableValue
import tilemap.TileOverlay

class TileOverlayWrapper(private val id: String, isLoaded: Boolean) {
    var overlay: TileOverlay? = null
        private set

    var loaded = ObservableValue(true)
        private set

    var shown: Boolean = false
        private set

    var needsReset: Boolean = false

    /**
     * The outer key is the zoom as text and the inner key is tileKey, so tiles with the same x, y
     * and zoom share one entry whatever their time moment.
     */
    private val loadingTileMap = mutableMapOf<String, MutableMap<String, TileParams>>()

    init {
        loaded.value = isLoaded
    }


    private fun getOrCreateTiles(key: String) = loadingTileMap.getOrPut(key) { mutableMapOf() }


    private fun getTilesForPeriod(tileCoords: TileParams): MutableMap<String, TileParams> {
        return getOrCreateTiles(tileCoords.zoom.toString())

    }

    private fun setOverlayVisible(isVisible: Boolean) {
        checkNotNull(overlay).setVisible(isVisible)
    }

    private fun validate() {
        if (!this.loaded.value && !this.hasLoadingTiles()) {
            error("Validation failed for " + this.id)
        }

        if (this.loaded.value && this.hasLoadingTiles()) {
            error("Validation failed for " + this.id)
        }
    }

    fun hasLoadingTiles(): Boolean {
        this.loadingTileMap.values.forEach {
            if (!it.isEmpty()) {
                return true
            }

        }
        return false
    }

    fun hide() {
        Logger.debug("YoRadar::TileOverlayWrapper", "hide: " + this.id)
        this.setOverlayVisible(false)
    }

    fun isVisible(): Boolean {
        return this.overlay?.isVisible ?: false
    }

    /**
     * Creates an empty group for that zoom if none exists, so this query leaves an entry in the
     * map.
     */
    fun hasNoTiles(zoom: Int): Boolean {
        return getOrCreateTiles(zoom.toString()).isEmpty()
    }

    fun removeOverlay() {
        this.overlay?.remove()
    }

    fun reset() {
        Logger.debug("YoRadar::TileOverlayWrapper", "reset: " + this.id)
        checkNotNull(overlay).clearTileCache()
        needsReset = false

    }

    fun onTileLoaded(params: TileParams) {
        // Captured before the removal so that filterEnabled reflects whether anything was still
        // loading when this tile arrived.
        val hadLoadingTiles = this.hasLoadingTiles()
        val map = getTilesForPeriod(params)
        map.remove(tileKey(params))
        // needsReset is set even if other tiles are still pending, as long as the overlay is shown
        // and something was loading.
        val filterEnabled = this.shown && hadLoadingTiles
        if (!this.hasLoadingTiles()) {
            if (!this.loaded.value) {
                this.loaded.value = true
                Logger.debug("YoRadar::TileOverlayWrapper", "setTileLoaded: " + params + ". All tiles loaded, needsReset=" + filterEnabled)
            }
        }

        if (filterEnabled) {
            this.needsReset = true
        }

        this.validate()
    }

    fun onTileLoading(params: TileParams) {
        val map = getTilesForPeriod(params)
        val wasLoaded = this.loaded.value
        map.put(tileKey(params), params)
        if (wasLoaded) {
            Logger.debug("YoRadar::TileOverlayWrapper", "setTileLoading: %s. Overlay loading ...",  params)
        }

        // Cleared after the put, so validate sees a non-empty group and passes.
        this.loaded.value = false
        this.validate()
    }

    fun attachOverlay(overlay: TileOverlay?) {
        this.needsReset = false
        this.shown = true
        this.overlay = overlay
    }

    fun show() {
        // Copied first, because reset clears the field.
        val needsReset = this.needsReset
        val isVisible = this.isVisible()
        Logger.debug("YoRadar::TileOverlayWrapper", "show: " + this.id + " visible=" + isVisible + ", needsReset=" + needsReset)
        if (!isVisible) {
            this.setOverlayVisible(true)
            this.shown = true
        }
        if (needsReset) {
            this.reset()
        }
    }

    override fun toString(): String {
        return "loaded=" + this.loaded.value + ",shown=" + this.shown + ",visible=" + this.isVisible() + ",loadingTileMap=" + this.loadingTileMap
    }

    companion object {

        /**
         * The key leaves out the time moment; for example, x=3, y=5, zoom=7 gives "3_5_7".
         */
        fun tileKey(tileParams: TileParams): String {
            return tileParams.x.toString() + "_" + tileParams.y.toString() + "_" + tileParams.zoom.toString()
        }
    }
}
