package rs.lib.mp.pixi

import app.bitmap.IntBitmapData
import app.system.RsSystemContext
import core.ThreadHub
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task

/**
 * Loads the UI atlas image "name/density.png" from the assets on the worker thread, the density
 * being the bucket named by dpi (DisplayDensity), with the parts of its pictures from
 * "name/density.json" ({"picture": [x, y, width, height]}). Its sprites are drawn with renderMode.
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

    private var atlas: TextureAtlas? = null

    /**
     * Null until doRun has read both files.
     */
    fun getAtlas(): TextureAtlas? = atlas

    override fun doRun() {
        // dpi indexes DisplayDensity's names. An index outside them throws, and the task finishes
        // with that error.
        val base = atlasName + "/" + DisplayDensity.instance.getNames()[dpi]
        val path = "$base.png"
        // Assets come from the system context, so that context must be set up before the task
        // runs.
        val assets = RsSystemContext.get().context.assets
        val image = IntBitmapData.createEmpty()
        image.loadFromAsset(assets, path)
        val frames = JsonUtil.parse(assets.open("$base.json").bufferedReader().use { it.readText() }).jsonObject
            .mapValues { (_, part) ->
                val (x, y, w, h) = part.jsonArray.map { it.jsonPrimitive.float }
                Rectangle(x, y, w, h)
            }
        // The atlas keeps only the image's size; its pixels are released here.
        atlas = TextureAtlas(Rectangle(0f, 0f, image.width.toFloat(), image.height.toFloat()), frames)
        image.release(path)
    }
}
