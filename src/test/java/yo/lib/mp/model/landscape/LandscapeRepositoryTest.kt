/*
 * Checks that the landscape repository saves the collection's infos to the database and that a
 * fresh repository's load task reads them back. Every stored field, the options JSON and the
 * native infos come back, while an info deleted through the repository stays gone. During the test
 * the collection's onChange stream is swapped for a new one, so only repositories created here
 * hear its changes.
 */
package yo.lib.mp.model.landscape

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

@RunWith(RobolectricTestRunner::class)
class LandscapeRepositoryTest {
    private lateinit var collectionOnChange: EventStream<Event>

    @Before
    fun setUp() {
        TestSystem.start()
        if (!LandscapeInfoCollection.isInitialized) LandscapeInfoCollection.initComplete()
        // The repositories of this test listen to the collection only while it runs.
        collectionOnChange = LandscapeInfoCollection.onChange
        // A new stream, so listeners attached by earlier tests do not react to these infos.
        LandscapeInfoCollection.onChange = EventStream()
    }

    @After
    fun tearDown() {
        // Delivers pending changes to the test's stream before the old one is restored.
        frame()
        LandscapeInfoCollection.onChange = collectionOnChange
    }

    private fun frame() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun savesAndLoadsLandscapeInfosAndDeletesOne() {
        val repository = LandscapeRepository()
        repository.start()
        val a = LandscapeInfo("test.repository.a")
        val b = LandscapeInfo("test.repository.b")
        LandscapeInfoCollection.put(a)
        LandscapeInfoCollection.put(b)
        // The frame delivers the puts to the started repository.
        frame()

        a.isNew = true
        a.likeStatus = LandscapeInfo.LikeStatus.LIKE
        a.timestamp = 1000L
        a.trialDaysCounter = 3
        a.trialTimestamp = 2000L
        a.openCounter = 5
        val orientation = LandscapeInfo.OrientationInfo()
        orientation.pivot.x = 120f
        a.setOrientationInfo(2, orientation)
        val serverInfo = ServerLandscapeInfo()
        serverInfo.isPremium = true
        a.serverInfo = serverInfo
        a.customJson = JsonObject(mapOf("season" to JsonPrimitive("winter")))
        val view = LandscapeViewInfo(a)
        view.id = "night"
        a.views.add(view)
        // Each field set here is checked after the reload below, so a field the repository stops
        // storing fails there.
        b.isRewardedTrial = true
        LandscapeRepository.WriteOptionsJsonTask("{\"sort\":\"new\"}").start()
        // This frame sends the field changes, which the repository saves.
        frame()
        // Deletes b from the database; b's absence after the reload checks it.
        repository.removeLandscape(b.id)

        // A fresh start reads the infos back from the database.
        LandscapeInfoCollection.remove(a.id)
        LandscapeInfoCollection.remove(b.id)
        // Removing both infos and clearing the flag make the reload read from the database instead
        // of memory; the load task sets the flag again.
        LandscapeInfoCollection.isInitialized = false
        val loaded = LandscapeRepository()
        loaded.loadTask.start()
        frame()
        assertTrue(loaded.loadTask.isSuccess)
        assertTrue(LandscapeInfoCollection.isInitialized)

        val info = checkNotNull(LandscapeInfoCollection.get(a.id))
        assertTrue(info.isNew)
        assertEquals(LandscapeInfo.LikeStatus.LIKE, info.likeStatus)
        assertEquals(1000L, info.timestamp)
        assertEquals(3, info.trialDaysCounter)
        assertEquals(2000L, info.trialTimestamp)
        assertEquals(5, info.openCounter)
        assertEquals(120f, info.getOrientationInfo(2).pivot.x)
        assertEquals(true, info.serverInfo?.isPremium)
        assertEquals("winter", (info.customJson?.get("season") as JsonPrimitive).content)
        assertNotNull(info.findViewById("night"))
        assertNull(LandscapeInfoCollection.get(b.id))
        // The load also puts the native landscape infos.
        assertNotNull(LandscapeInfoCollection.get(NativeLandscapeIds.ID_LANDSCAPE_VILLAGE))
        assertEquals("new", (loaded.optionsJson?.get("sort") as JsonPrimitive).content)

        // Lets the load's changes reach the stream before a is removed.
        frame()
        LandscapeInfoCollection.remove(a.id)
    }
}
