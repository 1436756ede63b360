/*
 * Turns a native landscape's manifest JSON text into a LandscapeInfo whose manifest is sealed with
 * pan-down disabled and whose local path points into the landscape assets folder.
 */
package yo.lib.mp.model.landscape

import rs.lib.mp.json.JsonUtil

class NativeLandscapeDescription(var manifestJsonText: String) {
    fun createInfo(): LandscapeInfo {
        val json = JsonUtil.parse(manifestJsonText)
        val manifestJson = JsonUtil.toJsonObject(json)
        val manifest = LandscapeManifest()
        manifest.readJson(manifestJson)
        manifest.isPanDownAllowed = false
        manifest.seal()

        // The info keeps the full id and only the local path uses the short one: the native prefix
        // plus "town" gives "landscape/town".
        var id = JsonUtil.getString(manifestJson, "id") as String
        val result = LandscapeInfo(id)
        result.manifest = manifest
        if (id.indexOf(NativeLandscapeIds.NATIVE_ID_PREFIX) != -1) {
            id = NativeLandscapeIds.findShortId(id)
        }
        result.localPath = "$ASSETS_PATH/$id"
        return result
    }

    companion object {
        private const val ASSETS_PATH = "landscape"
    }
}
