// Stand-in for the map SDK's map view (the SDK is a host that is not rebuilt here): no base map
// and no camera gestures. It shows the block of tiles it is given, asking each visible overlay
// for them as the SDK does, and lays them out as images in a grid, the overlays in the order they
// were added. It draws again when an overlay's visibility or tile cache changes.
package tilemap

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The map, showing columns [left]..[right] and rows [top]..[bottom] of the tile grid of [zoom].
 * Each tile image has "x_y_zoom" as its tag.
 */
class MapView(context: Context) : FrameLayout(context) {
    private val overlays = ArrayList<TileOverlay>()
    private var zoom = 0
    private var left = 0
    private var top = 0
    private var right = -1
    private var bottom = -1

    fun addTileOverlay(tileProvider: TileProvider): TileOverlay {
        val overlay = TileOverlay(tileProvider)
        overlay.onChange = { draw() }
        overlays.add(overlay)
        draw()
        return overlay
    }

    fun moveCamera(zoom: Int, left: Int, top: Int, right: Int, bottom: Int) {
        this.zoom = zoom
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        draw()
    }

    private fun draw() {
        removeAllViews()
        for (overlay in overlays) {
            if (!overlay.isVisible) continue
            for (x in left..right) {
                for (y in top..bottom) {
                    val bytes = overlay.getTile(x, y, zoom)
                    val image = ImageView(context)
                    image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    image.tag = "${x}_${y}_$zoom"
                    val params = LayoutParams(TILE_SIZE, TILE_SIZE)
                    params.leftMargin = (x - left) * TILE_SIZE
                    params.topMargin = (y - top) * TILE_SIZE
                    addView(image, params)
                }
            }
        }
    }

    private companion object {
        const val TILE_SIZE = 256
    }
}
