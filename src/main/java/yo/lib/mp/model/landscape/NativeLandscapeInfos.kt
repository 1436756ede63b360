package yo.lib.mp.model.landscape

/**
 * The landscapes that ship with the app, each described by its manifest.
 */
object NativeLandscapeInfos {
    /**
     * Built once, on first use of the object. Each name is the short id with its first letter
     * upper-cased.
     */
    private val descriptions = NativeLandscapeIds.IDS.associateWith { id ->
        val name = NativeLandscapeIds.findShortId(id).replaceFirstChar { it.uppercase() }
        NativeLandscapeDescription("""{"id": "$id", "name": "$name"}""")
    }

    /**
     * Puts the info of each native landscape that the collection does not hold yet.
     */
    fun load() {
        for ((id, description) in descriptions) {
            // A stored info with the same id wins, so load() can run again without replacing
            // anything.
            if (LandscapeInfoCollection.get(id) == null) {
                LandscapeInfoCollection.put(description.createInfo())
            }
        }
    }
}
