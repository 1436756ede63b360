package rs.lib.mp.pixi

import app.bitmap.IntBitmapData
import app.system.RsSystemContext
import core.ThreadHub
import rs.lib.mp.task.Task

/**
 * Loads the UI atlas image "name/density.png" from the assets on the worker thread, the density
 * being the bucket named by dpi (DisplayDensity). Its sprites are drawn with renderMode.
 */
class UiAtlasTask(val renderer: MpPixiRenderer, private val atlasName: String, val renderMode: Int) : Task(ThreadHub.workerThread()) {
    /**
     * Index of the density bucket whose image is loaded.
     */
    var dpi = 1

    /**
     * The width that the atlas is made for, in pixels.
     */
    var textureSize = 512

    private var atlas: Texture? = null

    fun getAtlas(): Texture? = atlas

    override fun doRun() {
        val path = atlasName + "/" + DisplayDensity.instance.getNames()[dpi] + ".png"
        val image = IntBitmapData.createEmpty()
        image.loadFromAsset(RsSystemContext.get().context.assets, path)
        // The stand-in renderer keeps no pixels, only the size; the image is released here.
        val texture = Texture(Rectangle(0f, 0f, image.width.toFloat(), image.height.toFloat()))
        image.release(path)
        atlas = texture
    }
}
