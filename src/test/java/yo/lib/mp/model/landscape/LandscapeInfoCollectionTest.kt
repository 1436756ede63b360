/*
 * Checks the landscape info collection. Changes made within one main-thread frame reach onChange
 * listeners as one batch of deltas keyed by info id, and apply() sends them at once. Temporary ids
 * are refused. A copy of an info on the worker thread stays in step with the main info both ways,
 * without changes echoing back. The main looper is driven by hand, so a frame is one idle of it.
 */
package yo.lib.mp.model.landscape

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class LandscapeInfoCollectionTest {
    /**
     * Every batch received, in order, so the tests can check batch counts and indices.
     */
    private val batches = ArrayList<LandscapeInfoCollectionDelta>()
    private val listener = EventListener<Event> { batches.add((it as DeltaEvent).delta as LandscapeInfoCollectionDelta) }

    @Before
    fun setUp() {
        TestSystem.start()
        // The collection is global and may already be initialized by an earlier test, so it is
        // initialized only when it is not.
        if (!LandscapeInfoCollection.isInitialized) LandscapeInfoCollection.initComplete()
        LandscapeInfoCollection.onChange.add(listener)
    }

    @After
    fun tearDown() {
        LandscapeInfoCollection.onChange.remove(listener)
        // Flushes pending deltas so they are not delivered into the next test.
        frame()
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs main-thread frames while the worker thread works, until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 400 tries with 5 ms sleeps, about two seconds plus the frames, before giving up.
        for (i in 0 until 400) {
            frame()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun changesOfOneFrameArriveInOneBatch() {
        val a = LandscapeInfo("test.batch.a")
        val b = LandscapeInfo("test.batch.b")
        LandscapeInfoCollection.put(a)
        LandscapeInfoCollection.put(b)
        assertSame(a, LandscapeInfoCollection.get(a.id))
        // Put only records the change; nothing is sent until a frame runs.
        assertTrue(batches.isEmpty())
        frame()
        assertEquals(1, batches.size)
        assertEquals(setOf(a.id, b.id), batches[0].map.keys)

        a.manifest = LandscapeManifest()
        b.setContent(a)
        frame()
        assertEquals(2, batches.size)
        // Each info has exactly one delta in the second batch.
        val deltaA = batches[1].map.getValue(a.id).single()
        val deltaB = batches[1].map.getValue(b.id).single()
        // Setting a's manifest flags only the manifest, while copying a's content into b flags
        // everything and marks it modified.
        assertTrue(deltaA.manifest && !deltaA.isModified)
        assertTrue(deltaB.all && deltaB.isModified)

        // apply() sends a change at once, without waiting for the frame.
        a.localPath = "landscape/a"
        b.setContent(a)
        b.apply()
        // The third batch holds only b, even though a's local path changed as well.
        LandscapeInfoCollection.apply()
        assertEquals(3, batches.size)
        assertEquals(setOf(b.id), batches[2].map.keys)

        LandscapeInfoCollection.remove(a.id)
        LandscapeInfoCollection.remove(b.id)
        assertNull(LandscapeInfoCollection.get(a.id))
        assertFalse(LandscapeInfoCollection.has(b.id))
    }

    @Test(expected = IllegalStateException::class)
    fun temporaryIdIsRefused() {
        // The id begins with "#", and put refuses it with IllegalStateException.
        LandscapeInfoCollection.put(LandscapeInfo("#temp"))
    }

    @Test
    fun threadCopyKeepsInStepWithMainInfo() {
        val mainInfo = LandscapeInfo("test.thread")
        mainInfo.localPath = "landscape/thread"
        LandscapeInfoCollection.put(mainInfo)
        frame()

        val copy = LandscapeInfo(mainInfo.id)
        // Synchronized because deltas are added on the worker thread while the test reads them on
        // the main thread.
        val copyDeltas = Collections.synchronizedList(ArrayList<LandscapeInfoDelta>())
        copy.onChange.add { copyDeltas.add((it as DeltaEvent).delta as LandscapeInfoDelta) }
        // The init task runs on the worker thread and copies the main info's state, here the local
        // path, into the copy.
        val task = LandscapeInfo.ThreadInitTask(copy, ThreadHub.workerThread())
        ThreadHub.workerThread().post { task.start() }
        // The first delta is the one from the init.
        waitFor { copyDeltas.size == 1 }
        assertTrue(task.isSuccess)
        assertEquals("landscape/thread", copy.localPath)

        // A change of the main info reaches the copy, marked as coming from there.
        val fromMain = LandscapeManifest()
        mainInfo.manifest = fromMain
        waitFor { copyDeltas.size == 2 }
        assertSame(fromMain, copy.manifest)

        // A change made on the copy's thread reaches the main info and is not sent back.
        val fromCopy = LandscapeManifest()
        // Cleared so that the last batch below comes only from this change.
        batches.clear()
        ThreadHub.workerThread().post { copy.manifest = fromCopy }
        waitFor { mainInfo.manifest === fromCopy && batches.isNotEmpty() }
        val mainDelta = batches.last().map.getValue(mainInfo.id).last()
        assertTrue(mainDelta.threadCopy && mainDelta.isModified)
        // Gives an echo time to reach the copy; the copy stays at three deltas, and the last one,
        // its own change, is not marked as coming from the main info.
        repeat(5) { frame(); Thread.sleep(5) }
        assertEquals(listOf(true, true, false), copyDeltas.map { it.threadCopy })
        assertSame(fromCopy, copy.manifest)

        LandscapeInfoCollection.remove(mainInfo.id)
    }
}
