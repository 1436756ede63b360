package ya

import wa.LandscapeItem
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel

/**
 * Makes list items for showcase landscapes.
 */
object LandscapeItemFactory {
    /**
     * The item's landscape id is the photo landscape URL of the server id, the key the landscape
     * infos are kept under.
     */
    fun create(groupId: String, landscape: ShowcaseLandscapeModel): LandscapeItem {
        // The same server id always gives an equal item, so items compare by landscape.
        return LandscapeItem(groupId, LandscapeServer.resolvePhotoLandscapeUrl(landscape.id.toString()))
    }
}
