/*
 * Queues DownloadLocationInfoWorker for a location id. The test checks that the info in
 * LocationInfoCollection is replaced by a downloaded one and that a repeated request while queued
 * adds no second work. It also checks that the work for "gn:1" ends FAILED.
 */
package yo.host.work

import androidx.work.WorkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.HostWorkTest
import yo.lib.mp.model.location.LocationInfoCollection

@RunWith(RobolectricTestRunner::class)
class DownloadLocationInfoWorkerTest : HostWorkTest() {
    @Test
    fun downloadsTheInfoOfOneLocationOnce() {
        startHost()
        val before = LocationInfoCollection.getOrNull("gn:5128581")
        DownloadLocationInfoWorker.enqueueDownload("gn:5128581", "test")
        // KEEP: asked again while queued, the first download stays the only one.
        DownloadLocationInfoWorker.enqueueDownload("gn:5128581", "test")
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("gn:5128581").single().state)
        val info = LocationInfoCollection.get("gn:5128581")
        // A different object proves the collection now holds the downloaded info, not the one held
        // before.
        assertNotSame(before, info)
        assertEquals("New York", info.name)

        DownloadLocationInfoWorker.enqueueDownload("gn:1", "test")
        // Expected to end FAILED rather than succeed or stay queued for a retry.
        assertEquals(WorkInfo.State.FAILED, finishedWork("gn:1").single().state)
    }
}
