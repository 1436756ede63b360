/*
 * Checks the landscape showcase load against the local test server in three rounds. The first load
 * downloads three groups, and their premium flags are then read from LandscapeInfoCollection. The
 * second load, made after the server is stopped, is served from the cached copy. The third load
 * forces a version check, so it must reach the stopped server and ends in error, while the cached
 * row stays in the database. Each load uses a new repository, so the rounds share only the
 * database and the landscape collection.
 */
package yo.lib.mp.model.landscape

import testing.LocalServerTest
import android.os.Looper
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task
import server.LocalServer
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class LoadShowcaseTaskTest : LocalServerTest() {
    @Before
    fun clearShowcase() {
        // Both tables are emptied before each test, so the first load finds no cached showcase and
        // has to download it.
        val db = MpOptionsDatabaseAccess.db
        db.transaction {
            db.groupQueries.deleteAll()
            db.showcaseQueries.deleteAll()
        }
    }

    /** Loads the showcase as the model does, through a fresh repository, and waits for the end. */
    private fun load(forceVersionCheck: Boolean = false): Pair<LandscapeShowcaseRepository, Task> {
        val repository = LandscapeShowcaseRepository()
        var finished: Task? = null
        repository.onShowcaseLoadFinished.add { finished = it }
        repository.requestLoadShowcaseTask(forceVersionCheck)
        // Each round idles the main looper and sleeps 5 ms, so the wait is bounded at 400 rounds,
        // about two seconds of sleep. If no finish event arrived by then, checkNotNull below fails
        // the test.
        for (i in 0 until 400) {
            if (finished != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return repository to checkNotNull(finished)
    }

    @Test
    fun downloadsWithoutCacheThenUsesTheCacheAndKeepsItWhenTheServerIsDown() {
        val (downloaded, first) = load()
        assertTrue(first.isSuccess)
        assertEquals(3, downloaded.showcaseModel.groups.size)
        // a premium group's landscapes are premium unless marked otherwise; a free group's never
        val premium = { id: Int -> LandscapeInfoCollection.get(LandscapeServer.resolvePhotoLandscapeUrl("$id"))?.serverInfo?.isPremium }
        assertEquals(false, premium(101))
        assertEquals(true, premium(202))
        assertEquals(false, premium(203))
        // the cache is written on the worker thread, after the load has finished
        for (i in 0 until 400) {
            // The same bounded wait is used here, on the database alone: the showcase row may
            // appear only after the load has already reported its end.
            if (MpOptionsDatabaseAccess.db.showcaseQueries.selectAll().executeAsOneOrNull() != null) break
            Thread.sleep(5)
        }
        assertNotNull(MpOptionsDatabaseAccess.db.showcaseQueries.selectAll().executeAsOneOrNull())

        server.stop()
        // the cache is of the current version: no download is tried
        val (cached, second) = load()
        // This load succeeds only because the cache written above is used, since the server no
        // longer answers.
        assertTrue(second.isSuccess)
        assertTrue(cached.showcaseModel.isLoaded)
        assertEquals(3, cached.showcaseModel.groups.size)

        // Forcing the version check makes the load contact the stopped server, so it fails. The
        // last assertion shows that a failed check leaves the cached showcase row in place.
        val (_, third) = load(forceVersionCheck = true)
        assertFalse(third.isSuccess)
        assertNotNull(third.error)
        assertNotNull(MpOptionsDatabaseAccess.db.showcaseQueries.selectAll().executeAsOneOrNull())
    }
}
