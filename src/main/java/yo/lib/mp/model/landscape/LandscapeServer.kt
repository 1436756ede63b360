/*
 * Builds remote landscape URLs and local cache locations from landscape URLs and short ids. A
 * short id is taken from a landscape URL through shortIdFromUrl, and its cache directory is the
 * app cache dir plus "landscape/" plus that id. File and randomise URLs use the debug server
 * override when one is set. defaultParams must be assigned before addBaseParams is called.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.FileLocator
import rs.lib.mp.file.LocalDirectory
import rs.lib.mp.file.shortIdFromUrl
import yo.lib.mp.model.options.DebugOptions

object LandscapeServer {
    const val DOMAIN2 = "landscape.weather-app.example"
    const val LANDSCAPE_BASE_URL = "http://$DOMAIN2/l"

    const val URL = "https://$DOMAIN2"

    /**
     * A getter, so the debug override is re-read on each access.
     */
    val RANDOMISE_LANDSCAPE_SCRIPT_URL get() = (DebugOptions.getServerUrl() ?: URL) + "/api/randomize_landscape"
    private const val THUMB_FILE_NAME = "thumb.jpg"

    private const val LOCAL_LANDSCAPE_ROOT_PATH = "landscape"

    lateinit var defaultParams: LinkedHashMap<String, String>

    @JvmStatic
    val cachePath: String
        get() {
            val cacheDir = FileLocator.instance.cacheDir()
            return cacheDir + "/" + LOCAL_LANDSCAPE_ROOT_PATH
        }

    @JvmStatic
    fun getLandscapeDirForRemoteLandscape(landscapeUrl: String): LocalDirectory {
        val shortId = parseShortId(landscapeUrl)
        val dirName = resolveCachePath(shortId)
        return LocalDirectory(dirName)
    }

    @JvmStatic
    fun getShortId(landscapeId: String): String {
        // For an id such as "a/b", this returns "b", the text after the first slash. An id without
        // a slash throws.
        val i = landscapeId.indexOf("/")
        if (i == -1) {
            throw IllegalStateException("/ not found in $landscapeId")
        }
        return landscapeId.substring(i + 1)
    }

    @JvmStatic
    fun isLandscapeCommentoUrl(url: String?): Boolean {
        return if (url == null) {
            false
        } else isLandscapeUrl(url) && url.contains("#commento")
    }

    @JvmStatic
    fun isLandscapeUrl(url: String?): Boolean {
        // Accepts both http and https forms of the domain, as a prefix match.
        return url != null && (url.startsWith("http://" + DOMAIN2) || url.startsWith("https://" + DOMAIN2))
    }

    @JvmStatic
    fun parseShortId(url: String): String {
        // Throws IllegalStateException when no short id can be found in the URL.
        return shortIdFromUrl(url) ?: throw IllegalStateException("Required value was null.")
    }

    @JvmStatic
    fun resolveCachePath(shortId: String): String {
        return cachePath + "/" + shortId
    }

    @JvmStatic
    fun resolvePhotoFileUrl(shortId: String, fileName: String): String {
        return (DebugOptions.getServerUrl() ?: URL) + "/l/" + shortId + "/" + fileName
    }

    @JvmStatic
    fun resolvePhotoLandscapeUrl(shortId: String): String {
        // Always uses the fixed http base and ignores the debug server override.
        return LANDSCAPE_BASE_URL + "/" + shortId
    }

    @JvmStatic
    fun resolvePhotoThumbnailUrl(shortId: String): String {
        // Always uses the fixed https URL, with no debug server override.
        return "$URL/l/" + shortId + "/" + THUMB_FILE_NAME
    }

    fun addBaseParams(inputUrl: String): String {
        var url = inputUrl
        val keys = defaultParams.keys
        for (key in keys) {
            val value = defaultParams[key]
            // Starting from "u" with params a=1 and b=null, this gives "u?a=1", then "u?a=1&b". A
            // null value adds the bare key.
            url += (if (url.contains("?")) "&" else "?") + key + (if (value == null) "" else "=$value")
        }
        return url
    }

    /**
     * The file is downloaded from the short id's server URL into the same short id's cache
     * directory.
     */
    fun createFileDownloadTask(landscapeUrl: String, fileName: String): FileDownloadTask {
        val url = createFileDownloadUri(landscapeUrl, fileName)
        val dir = getLandscapeDirForRemoteLandscape(landscapeUrl)
        return FileDownloadTask(url, dir)
    }

    fun createFileDownloadUri(landscapeUrl: String, fileName: String): String {
        val shortId = parseShortId(landscapeUrl)
        return resolvePhotoFileUrl(shortId, fileName)
    }

    fun createNativeLandscapeCoverDownloadUri(shortId: String): String {
        return "https://appdata.weather-app.example/landscape/cover/" + shortId + ".jpg"
    }
}
