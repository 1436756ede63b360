/*
 * Checks the random landscape download work. Starting the landscape manager with a random home
 * landscape runs that work, which sets the controller's next id to a photo landscape. The photo
 * and its mask are then downloaded as two more works into that landscape's cache folder. With the
 * server unreachable, the work ends in a retry.
 */
package yo.lib.mp.model.landscape

import androidx.work.WorkInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.android.system.FileDownloadWorker
import testing.HostWorkTest
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class DownloadRandomLandscapeWorkerTest : HostWorkTest() {
    @Test
    fun randomLandscapeComesFromTheServerWithItsFiles() {
        startHost()
        val controller = YoModel.landscapeManager.randomController
        val home = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        val landscape = home.landscape
        val before = controller.currentId
        // The finally puts back the home's landscape even when an assertion fails, since the home
        // location is shared with later tests.
        try {
            // The home shows a random landscape: the model's start has the next one fetched.
            home.landscape = "#random"
            YoModel.landscapeManager.start()
            assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("random_landscape").single().state)
        } finally {
            home.landscape = landscape
        }
        val shortId = LandscapeServer.parseShortId(controller.currentId)
        assertNotEquals(before, controller.currentId)
        assertEquals(LandscapeServer.resolvePhotoLandscapeUrl(shortId), controller.currentId)
        // The previous id goes to the front of the history.
        assertEquals(before, controller.historyList[0])
        // The photo and its mask come as separate work.
        runUntil { workManager.getWorkInfosByTag(FileDownloadWorker.TAG).get().let { works -> works.size == 2 && works.all { it.state.isFinished } } }
        val dir = LandscapeServer.resolveCachePath(shortId)
        // The landscape file and both downloaded images are in the cache folder of the short id.
        assertTrue(listOf("landscape.ywlj", "photo.jpg", "mask.png").all { File(dir, it).isFile })

        // Server down: WorkManager is asked to try again.
        DebugOptions.setServerUrl("http://127.0.0.1:1")
        val request = DownloadRandomLandscapeWorker.createRequestBuilder().build()
        workManager.enqueue(request)
        // A retry: waiting again, after one attempt.
        runUntil { workManager.getWorkInfoById(request.id).get()!!.let { it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } }
    }
}
