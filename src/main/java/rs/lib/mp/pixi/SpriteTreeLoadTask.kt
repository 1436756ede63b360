package rs.lib.mp.pixi

import android.content.res.AssetManager
import app.bitmap.IntBitmapData
import core.ThreadHub
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task

/**
 * Loads a sprite tree on the worker thread: the atlas image "path.png" from the assets, with the
 * parts of its pictures from "path.json" ({"picture": [x, y, width, height]}).
 */
open class SpriteTreeLoadTask(private val assets: AssetManager, private val path: String) : Task(ThreadHub.workerThread()) {
    /**
     * Null until doRun has read both files.
     */
    var spriteTree: SpriteTree? = null
        private set

    override fun doRun() {
        val image = IntBitmapData.createEmpty()
        image.loadFromAsset(assets, "$path.png")
        // A missing png or json file throws, and the task finishes with that error.
        val frames = JsonUtil.parse(assets.open("$path.json").bufferedReader().use { it.readText() }).jsonObject
            .mapValues { (_, part) ->
                val (x, y, w, h) = part.jsonArray.map { it.jsonPrimitive.float }
                Rectangle(x, y, w, h)
            }
        // The atlas keeps only the image's size; its pixels are released here.
        spriteTree = SpriteTree(TextureAtlas(Rectangle(0f, 0f, image.width.toFloat(), image.height.toFloat()), frames))
        image.release("$path.png")
    }
}
