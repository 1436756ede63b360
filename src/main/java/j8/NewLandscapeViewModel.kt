/*
 * Builds the list of new landscapes for the new-landscape guide and marks them as notified only
 * once the guide completes. loadItems publishes the result of composeItemList into landscapeItems,
 * reading the showcase database first if needed. composeItemList gives each new, not yet notified,
 * non-empty group its own category and merges the new, unnotified landscapes of all other groups
 * into one common category placed first. Everything offered is kept in pendingUpdates, and
 * onGuideFinish applies it only when the guide was not cancelled.
 */
package j8

import androidx.lifecycle.ViewModel
import app.system.RsSystemContext
import app.system.SystemLog
import rs.lib.mp.event.ObservableValue
import wa.GroupItem
import wa.LandscapeItem
import ya.LandscapeItemFactory
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.GroupModel
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.landscape.showcase.ShowcaseLandscapeModel
import yo.lib.mp.model.options.GeneralSettings

class NewLandscapeViewModel : ViewModel() {
    /**
     * Both observable values start as null until loadItems or setSelectedItem sets them.
     */
    val landscapeItems = ObservableValue<List<GroupItem>>(null)
    val selectedItem = ObservableValue<LandscapeItem>(null)
    /**
     * Replaced only by a non-empty compose result, so an empty rebuild keeps the previous pending
     * set; cleared after it is applied.
     */
    private var pendingUpdates: PendingUpdates? = null

    fun setSelectedItem(item: LandscapeItem) {
        selectedItem.setValue(item)
    }

    fun onGuideFinish(cancelled: Boolean) {
        SystemLog.info(
            LOG_TAG,
            "onGuideFinish: cancelled=%b",
            cancelled
        )

        // The finish is reported to the system context even when cancelled.
        RsSystemContext.get().notifyGuideFinished()
        // A cancelled guide leaves the notification flag and the pending updates in place, so the
        // same landscapes stay unnotified.
        if (cancelled) return
        GeneralSettings.setNewLandscapesNotificationPending(false)
        applyPending()
    }

    private fun applyPending() {
        // Applied at most once; pendingUpdates becomes null afterwards, so a second finish changes
        // nothing.
        pendingUpdates?.let {
            updateLandscapeInfos(it.items)
            updateGroups(it.groups)

            pendingUpdates = null
        }
    }

    fun composeItemList(): MutableList<GroupItem> {
        val startTime = System.currentTimeMillis()

        val pinnedCategories = mutableListOf<GroupItem>()

        // collects new landscapes of the groups which are not pinned themselves
        val newLandscapesCategory = GroupItem(
            NEW_ID,
            x6.Localization.translate("Landscapes")
        )
        newLandscapesCategory.items = mutableListOf()

        val showcaseModel =
            YoModel.showcaseRepo.showcaseModel
        val pendingChanges = PendingUpdates()

        SystemLog.info(
            LOG_TAG,
            "composeItemList: processing %d groups",
            showcaseModel.groups.size
        )

        for (group in showcaseModel.groups) {
            val local = group.localModel
            val categoryNewLandscapes = mutableListOf<LandscapeItem>()
            val categoryId = group.groupId.toString()
            // Example: a new, unnotified group with 3 landscapes becomes its own category of 3
            // items and goes into pending groups; its landscapes are not added to pending items.
            if (local.isNew && !local.isNotified && !group.serverModel.landscapes.isEmpty()) {
                val category = GroupItem(
                    categoryId,
                    x6.Localization.translate(group.serverModel.name)
                )

                // Cleared before filling so the category holds exactly the group's landscapes.
                category.items.clear()
                category.items.addAll(buildLandscapeItems(categoryId, group.serverModel.landscapes))
                pinnedCategories.add(category)
                pendingChanges.groups.add(group)
            } else {
                // collect new landscapes of this group into the common category
                collectNewLandscapes(group) { v -> addIfNew(pendingChanges, categoryNewLandscapes, v) }
                if (!categoryNewLandscapes.isEmpty()) {
                    newLandscapesCategory.items.addAll(categoryNewLandscapes)
                }
            }
        }

        if (!newLandscapesCategory.items.isEmpty()) {
            // The common category goes first, which getCurrentItemId relies on.
            pinnedCategories.add(0, newLandscapesCategory)
        }

        val endTime = System.currentTimeMillis()
        SystemLog.info(
            LOG_TAG,
            "composeItemList: finished in %d ms, landscapes=%d, categories %d",
            endTime - startTime,
            newLandscapesCategory.items.size,
            pinnedCategories.size
        )
        if (!pendingChanges.isEmpty) {
            pendingUpdates = pendingChanges
        }
        // Empty when nothing is new; categories are added only when they have items.
        return pinnedCategories
    }

    /**
     * Each landscape with an info entry gets isNotified set and applied; ids without info are
     * skipped.
     */
    private fun updateLandscapeInfos(items: MutableList<LandscapeItem>) {
        if (items.isEmpty()) return

        val startTime = System.currentTimeMillis()
        for (item in items) {
            val info =
                LandscapeInfoCollection.get(item.landscapeId)
            if (info != null) {
                info.isNotified = true
                info.apply()
            }
        }

        SystemLog.info(
            LOG_TAG,
            "updateLandscapeInfos: items %d in %d ms",
            items.size,
            System.currentTimeMillis() - startTime
        )
    }

    /**
     * Marks a group notified only if a group with the same id is still in the current showcase
     * model; the repository is then written once, asynchronously.
     */
    private fun updateGroups(groups: List<GroupModel>) {
        if (groups.isEmpty()) return

        val startTime = System.currentTimeMillis()
        val showcaseRepo = YoModel.showcaseRepo
        val showcaseModel = showcaseRepo.showcaseModel
        for (group in groups) {
            val index = showcaseModel.groups.indexOfFirst { g -> g.groupId == group.groupId }
            if (index != -1) {
                group.localModel.isNotified = true
            }
        }

        SystemLog.info(
            LOG_TAG,
            "updateGroups: items %d in %d ms",
            groups.size,
            System.currentTimeMillis() - startTime
        )
        showcaseRepo.writeAsync()
    }

    /**
     * The landscapes and groups offered by one composeItemList run, waiting for the guide to
     * finish.
     */
    private class PendingUpdates internal constructor() {
        val items: MutableList<LandscapeItem> = mutableListOf()
        val groups: MutableList<GroupModel> = mutableListOf()

        val isEmpty: Boolean
            get() = items.isEmpty() && groups.isEmpty()
    }

    private fun collectNewLandscapes(
        categoryModel: GroupModel,
        callback: (LandscapeItem) -> Unit
    ) {
        // Each server landscape is looked up by its resolved photo landscape URL; only existing,
        // new and unnotified ones produce an item, filed under the common category id.
        for (server in categoryModel.serverModel.landscapes) {
            val id = server.id.toString()
            val info =
                LandscapeInfoCollection.get(
                    LandscapeServer.resolvePhotoLandscapeUrl(
                        id
                    )
                )
            if (info != null && info.isNew && !info.isNotified) {
                callback(
                    LandscapeItemFactory.create(
                        NEW_ID,
                        server
                    )
                )
            }
        }
    }

    /**
     * When the showcase is already loaded the list is built synchronously; otherwise it is built
     * once after the database read finishes.
     */
    fun loadItems() {
        val showcaseRepo: LandscapeShowcaseRepository =
            YoModel.showcaseRepo
        val showcaseModel = showcaseRepo.showcaseModel
        if (showcaseModel.isLoaded) {
            landscapeItems.setValue(composeItemList())
            return
        }
        showcaseRepo.readShowcaseDatabase()
        showcaseRepo.onReadShowcaseFinished.addOnce {
            landscapeItems.setValue(composeItemList())
        }
    }

    /**
     * Skips the common category only when other categories follow. Example: [common, groupA] gives
     * groupA's first landscape; [common] alone gives its own first. composeItemList adds no empty
     * category, so items[0] exists.
     */
    fun getCurrentItemId(): String? {
        val items: List<GroupItem>? = landscapeItems.getValue()
        if (items.isNullOrEmpty()) return null
        val newLandscapesCategory: GroupItem = items[0]
        return if (newLandscapesCategory.id == NEW_ID && items.size != 1) {
            items[1].items[0].landscapeId
        } else {
            newLandscapesCategory.items[0].landscapeId
        }
    }

    companion object {
        private const val LOG_TAG = "NewLandscapeViewModel"
        /**
         * Id of the common category and the group id of the items inside it.
         */
        private const val NEW_ID = "newww"
        private fun buildLandscapeItems(
            groupId: String,
            landscapes: List<ShowcaseLandscapeModel>
        ): MutableList<LandscapeItem> {
            return landscapes.mapTo(mutableListOf()) {
                LandscapeItemFactory.create(groupId, it)
            }
        }

        private fun addIfNew(
            itemsToUpdate: PendingUpdates,
            newItems: MutableList<LandscapeItem>,
            landscapeItem: LandscapeItem
        ) {
            // Uses LandscapeItem equality to detect an item collected from an earlier group.
            if (itemsToUpdate.items.contains(landscapeItem)) return

            newItems.add(landscapeItem)
            itemsToUpdate.items.add(landscapeItem)
        }
    }
}
