/*
 * Checks the categories that NewLandscapeViewModel composes from a showcase read from server JSON.
 * In that showcase, group 1 is locally new and not notified, and landscapes 11 and 12 (group 1)
 * and 21 (group 2) are registered as new. The first list has a "newww" category holding only
 * landscape 21, followed by group 1 as a category of its own. onGuideFinish then marks both the
 * landscape and the group as notified and fires the system's guide-finished listeners. After that,
 * only the "newww" category is left, and it no longer holds landscape 21.
 */
package j8

import android.os.Looper
import app.system.RsSystemContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestSystem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import storage.GroupEntity
import storage.ShowcaseEntity
import time.TimeUtil

@RunWith(RobolectricTestRunner::class)
class NewLandscapeViewModelTest {
    /**
     * The id is resolved through LandscapeServer's photo URL, the same way the showcase names its
     * landscapes, so this info is the one the model looks up for that showcase entry.
     */
    private fun newInfo(shortId: Int): LandscapeInfo {
        val info = LandscapeInfo(LandscapeServer.resolvePhotoLandscapeUrl(shortId.toString()))
        info.isNew = true
        info.isNotified = false
        LandscapeInfoCollection.put(info)
        return info
    }

    @Test
    fun newGroupIsPinnedAndOtherNewLandscapesComeFirstThenGuideMarksThemNotified() {
        TestSystem.start()
        TestSystem.loadModel()
        val showcase = YoModel.showcaseRepo.showcaseModel
        val serverJson = """{"groups":[
            {"id":1,"name":"Mountains","landscapes":[{"id":11},{"id":12}]},
            {"id":2,"name":"Cities","landscapes":[{"id":21},{"id":22}]}]}"""
        // The server JSON supplies both groups and their landscape ids. The GroupEntity's JSON
        // gives group 1 the local state new and not notified, which is why group 1 is pinned.
        showcase.read(
            ShowcaseEntity(1, checkNotNull(TimeUtil.formatTime(TimeUtil.now())), 2, 0, 0, serverJson),
            listOf(GroupEntity(1, 1, 1, "", """{"isNew":true,"isNotified":false}"""))
        )
        val newGroup = showcase.groups[0]
        newInfo(11)
        newInfo(12)
        val elsewhere = newInfo(21)
        var guideFinished = false
        // Records whether the model signals the end of the guide.
        RsSystemContext.get().onGuideFinished.add { guideFinished = true }

        val model = NewLandscapeViewModel()
        val categories = model.composeItemList()

        assertEquals(2, categories.size)
        assertEquals("newww", categories[0].id)
        // Landscapes 11 and 12 sit in the pinned new group, so only 21 goes into the "newww"
        // category.
        assertEquals(listOf(elsewhere.id), categories[0].items.map { it.landscapeId })
        assertEquals("1", categories[1].id)
        assertEquals(2, categories[1].items.size)

        model.onGuideFinish(false)
        // The listener and the notified flags are checked only after the main looper runs its
        // queued tasks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(guideFinished)
        assertTrue(elsewhere.isNotified)
        assertTrue(newGroup.localModel.isNotified)
        // The group is no longer pinned, and the notified landscape is not offered again.
        val again = model.composeItemList()
        assertEquals(listOf("newww"), again.map { it.id })
        assertFalse(again[0].items.any { it.landscapeId == elsewhere.id })
    }
}
