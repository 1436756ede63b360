/*
 * Checks that the task that loads app-data file entities reads back the URL-to-path rows inserted
 * into the options database before it starts.
 */
package yo.lib.mp.model.appdata

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class LoadAppdataFileEntitiesTest {
    @Test
    fun readsInsertedRows() {
        TestSystem.start()
        val queries = MpOptionsDatabaseAccess.db.appdataFileQueries
        queries.insert("http://appdata/a.json", "files/a.json")
        queries.insert("http://appdata/b.json", "files/b.json")

        // Only the two inserted URLs are checked, not the row count, so rows left by other tests
        // do not matter.
        val task = LoadAppdataFileEntities()
        task.start()
        // The main looper is idled between 10 ms sleeps so that work posted to it can run; this
        // loop has no limit on its tries.
        while (!task.isFinished) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertTrue(task.isSuccess)
        val paths = task.entities.associate { it.url to it.path }
        assertTrue(paths["http://appdata/a.json"] == "files/a.json")
        assertTrue(paths["http://appdata/b.json"] == "files/b.json")
    }
}
