package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import android.graphics.BitmapFactory
import android.net.Uri
import core.Log
import core.ThreadHub
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.RsError
import rs.lib.mp.file.TextFileTaskFactory
import rs.lib.mp.gl.actor.Projector
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.pixi.Texture
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.gl.effects.building.BuildingPart
import yo.lib.gl.town.house.ManifestHousePart
import yo.lib.gl.town.street.StreetLife
import yo.lib.sound.station.StationSoundsPart
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifestDiskLoadTask
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * Loads a landscape from its manifest: the manifest file ("manifest.json" in the landscape's
 * folder, among the assets for a native landscape), then the sprite atlas it names ("atlas", an
 * asset path without extension). Then it builds the landscape's view: the content, the tree of
 * placeholder sprites and containers that "content" describes ({"name", "sprite", "x", "y",
 * "width", "height", "children"}), sized "width" by "height"; the projector when there is one
 * ({"pivotX", "pivotY", "pivotZ"}); and the parts that bring the content to life ("parts", each
 * with its "type" and the "path" of its display object). A landscape of the landscape server
 * comes from its cache folder, downloaded first where needed. An id with no landscape info, or a
 * landscape that cannot be read, ends in an error, or with [allowFallback] in the default
 * landscape.
 */
class LandscapeLoadTask(val context: LandscapeContext, val landscapeId: String) : Task() {
    var allowFallback = true

    /**
     * The landscape, once loaded.
     */
    var landscape: Landscape? = null
        private set

    override fun doStart() {
        load(landscapeId)
    }

    private fun load(id: String) {
        val info = LandscapeInfoCollection.get(id)
        val folder = info?.localPath
        // A server landscape not yet in its cache folder is fetched first, then loaded again. This
        // check comes before the not-found one because such info has no local path.
        if (info != null && folder == null && LandscapeServer.isLandscapeUrl(id)) {
            loadRemote(id, info)
            return
        }
        if (info == null || folder == null) {
            // Not-found goes through fail(), so it may still end in the default landscape.
            fail(id, RsError("landscapeNotFound", "No landscape $id"))
            return
        }
        // A photo landscape has no manifest file or atlas to read.
        if (info.manifest.type == PICTURE_TYPE) {
            loadPicture(id, info, folder)
            return
        }
        // Native landscapes sit among the app's assets; others are plain file paths.
        val path = (if (NativeLandscapeIds.isNative(id)) "assets://" else "") + "$folder/manifest.json"
        val manifestTask = TextFileTaskFactory.create(path)
        manifestTask.onFinishCallback = Callback {
            val error = manifestTask.error
            if (error != null) {
                fail(id, error)
                return@Callback
            }
            val manifest = try {
                // A missing text, malformed JSON, or JSON that is not an object fails as an
                // unreadable manifest.
                JsonUtil.parse(checkNotNull(manifestTask.text)).jsonObject
            } catch (e: Exception) {
                fail(id, RsError("manifest", "Unreadable manifest $path: ${e.message}"))
                return@Callback
            }
            loadAtlas(id, info, manifest)
        }
        add(manifestTask, true)
    }

    private fun loadAtlas(id: String, info: LandscapeInfo, manifest: JsonObject) {
        val atlas = JsonUtil.getString(manifest, "atlas")
        if (atlas == null) {
            fail(id, RsError("manifest", "No atlas in the manifest of $id"))
            return
        }
        // The atlas path comes from the manifest and is read through the context's assets.
        val atlasTask = SpriteTreeLoadTask(context.assets, atlas)
        atlasTask.onFinishCallback = Callback {
            val error = atlasTask.error
            if (error != null) {
                fail(id, error)
                return@Callback
            }
            try {
                // Any error while building, such as an unknown part type or a node that is not an
                // object, fails as a wrong manifest.
                landscape = build(info, manifest, checkNotNull(atlasTask.spriteTree))
            } catch (e: Exception) {
                fail(id, RsError("manifest", "Wrong manifest of $id: ${e.message}"))
            }
        }
        add(atlasTask, true)
    }

    /**
     * A photo landscape ("picture" in its manifest) shows its photo, "photo.jpg" in its folder:
     * the content is one sprite of the photo's size, read from the file on the worker thread. A
     * missing or unreadable photo fails as a manifest does.
     */
    private fun loadPicture(id: String, info: LandscapeInfo, folder: String) {
        val photo = File(folder, PHOTO_FILE)
        // Only the photo's size is decoded, not its pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val sizeTask = object : Task(ThreadHub.workerThread()) {
            override fun doRun() {
                BitmapFactory.decodeFile(photo.path, options)
                // A file that cannot be decoded leaves the size not positive, which fails the
                // task.
                if (options.outWidth <= 0 || options.outHeight <= 0) throw IOException("Can't read ${photo.path}")
            }
        }
        sizeTask.onFinishCallback = Callback {
            val error = sizeTask.error
            if (error != null) {
                fail(id, error)
                return@Callback
            }
            val result = Landscape(context, info)
            val view = LandscapeView(result)
            result.setView(view)
            val width = options.outWidth.toFloat()
            val height = options.outHeight.toFloat()
            view.content.setSize(width, height)
            result.contentWidth = width
            // One sprite the size of the photo, with its frame at the origin.
            val sprite = Sprite(Texture(Rectangle(0f, 0f, width, height)))
            sprite.name = "photo"
            view.content.addChild(sprite)
            landscape = result
        }
        add(sizeTask, true)
    }

    /**
     * A landscape of the landscape server: the files of [REMOTE_FILES] that its cache folder lacks
     * are downloaded, then its manifest (landscape.ywlj) is read into the info with that folder,
     * and it loads from there. A failed download is logged and fails as a manifest does.
     */
    private fun loadRemote(id: String, info: LandscapeInfo) {
        val dir = LandscapeServer.getLandscapeDirForRemoteLandscape(id)
        val filesTask = CompositeTask()
        // Files already in the cache folder are not downloaded again; with all three there, only
        // the manifest is read.
        for (fileName in REMOTE_FILES.filterNot { File(dir.path, it).isFile }) {
            filesTask.add(LandscapeServer.createFileDownloadTask(id, fileName))
        }
        val manifestTask = LandscapeManifestDiskLoadTask(Uri.fromFile(File(dir.path)).toString())
        // Added after the downloads, so it reads the manifest once they are done.
        filesTask.add(manifestTask, false, SUCCESSIVE)
        filesTask.onFinishCallback = Callback {
            // A cancelled load ends here, with no fallback.
            if (filesTask.isCancelled) return@Callback
            val error = filesTask.error
            if (error != null) {
                Log.error("LandscapeLoadTask, $id not downloaded: $error")
                fail(id, error)
                return@Callback
            }
            // With the local path set, load() takes the local branch and does not download again.
            info.localPath = dir.path
            info.manifest = checkNotNull(manifestTask.result)
            load(id)
        }
        add(filesTask, true)
    }

    private fun fail(id: String, error: RsError) {
        // The default landscape is tried once. If it fails too, or fallback is off, the task ends
        // with the error.
        if (allowFallback && id != DEFAULT_LANDSCAPE_ID) {
            load(DEFAULT_LANDSCAPE_ID)
            return
        }
        errorFinish(error)
    }

    private fun build(info: LandscapeInfo, manifest: JsonObject, spriteTree: SpriteTree): Landscape {
        val result = Landscape(context, info)
        val view = LandscapeView(result)
        result.setView(view)
        val content = view.content
        // A missing size gives 0; contentWidth takes the width as set.
        content.setSize(number(manifest, "width", 0f), number(manifest, "height", 0f))
        result.contentWidth = content.width
        for (node in JsonUtil.getArray(manifest, "content") ?: JsonArray(emptyList())) {
            content.addChild(buildNode(node.jsonObject, spriteTree))
        }
        val projector = JsonUtil.getElement(manifest, "projector")
        if (projector != null) {
            // Missing pivots default to 0, 0 and depth 1.
            view.setProjector(Projector(number(projector, "pivotX", 0f), number(projector, "pivotY", 0f), number(projector, "pivotZ", 1f)))
        }
        for (part in JsonUtil.getArray(manifest, "parts") ?: JsonArray(emptyList())) {
            // Parts come after the content, since they find their display objects in it when they
            // attach.
            view.addPart(createPart(part.jsonObject))
        }
        return result
    }

    /**
     * A sprite of the atlas picture "sprite" stretched to the size given, or a container of the
     * "children".
     */
    private fun buildNode(json: JsonObject, spriteTree: SpriteTree): DisplayObject {
        val spriteName = JsonUtil.getString(json, "sprite")
        val result: DisplayObject
        // A node with a sprite ignores any children.
        if (spriteName != null) {
            val sprite = spriteTree.createSprite(spriteName)
            val frame = checkNotNull(sprite.texture).frame
            // Stretches the frame to the width given: a frame 50 wide with width 100 gets scaleX
            // 2; no width keeps 1.
            sprite.scaleX = number(json, "width", frame.width) / frame.width
            sprite.scaleY = number(json, "height", frame.height) / frame.height
            result = sprite
        } else {
            val container = Container()
            for (child in JsonUtil.getArray(json, "children") ?: JsonArray(emptyList())) {
                container.addChild(buildNode(child.jsonObject, spriteTree))
            }
            result = container
        }
        result.name = JsonUtil.getString(json, "name")
        result.x = number(json, "x", 0f)
        result.y = number(json, "y", 0f)
        return result
    }

    /**
     * The part that the manifest entry describes, by its "type".
     */
    private fun createPart(json: JsonObject): LandscapePart {
        val type = JsonUtil.getString(json, "type")
        return when (type) {
            "building" -> BuildingPart(json)
            "house" -> ManifestHousePart(json)
            "street" -> StreetLife(json)
            "stationSounds" -> StationSoundsPart(json)
            else -> throw IllegalArgumentException("Unknown part type: $type")
        }
    }

    /**
     * A NaN reading takes the default.
     */
    private fun number(json: JsonElement, key: String, default: Float): Float =
        JsonUtil.getDouble(json, key).toFloat().takeUnless { it.isNaN() } ?: default

    companion object {
        /**
         * The landscape loaded instead of one that cannot be.
         */
        const val DEFAULT_LANDSCAPE_ID = NativeLandscapeIds.ID_LANDSCAPE_VILLAGE

        private const val PICTURE_TYPE = "picture"
        private const val PHOTO_FILE = "photo.jpg"
        /**
         * The files a server landscape needs in its cache folder.
         */
        private val REMOTE_FILES = listOf(LandscapeManifestDiskLoadTask.MANIFEST_FILE_NAME, PHOTO_FILE, "mask.png")
    }
}
