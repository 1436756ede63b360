package wa

/**
 * A category of the landscape lists: its id, its shown name and its landscapes.
 */
class GroupItem(val id: String, val name: String) {
    /**
     * Starts empty; the list may be replaced or filled in place.
     */
    var items: MutableList<LandscapeItem> = mutableListOf()
}
