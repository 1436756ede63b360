/*
 * Checks the SQLDelight database on a file that outlives closing the driver. Rows from a committed
 * transaction are read back after the database is opened again. A transaction that throws is
 * undone, and its afterRollback callback runs.
 */
package db

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private fun open() = AndroidSqliteDriver(Database.Schema, RuntimeEnvironment.getApplication(), "test.db")

    @Test
    fun rowsSurviveReopenAndFailedTransactionRollsBack() {
        var driver = open()
        var db = Database(driver)
        db.transaction {
            db.optionsQueries.put("landscape", "{\"a\":1}")
            db.groupQueries.insert(7L, 1L, "", "{}")
            // Both inserts use the same first two keys, and the read-back finds one row holding
            // the second JSON, so the later insert replaces the earlier one.
            db.groupQueries.insert(7L, 1L, "", "{\"seen\":true}")
        }
        driver.close()

        driver = open()
        db = Database(driver)
        assertEquals("{\"a\":1}", db.optionsQueries.get("landscape").executeAsOneOrNull()?.text)
        assertEquals(listOf("{\"seen\":true}"), db.groupQueries.selectAll().executeAsList().map { it.localJson })

        var rolledBack = false
        assertThrows(IllegalStateException::class.java) {
            db.transaction {
                afterRollback { rolledBack = true }
                db.optionsQueries.put("landscape", "{}")
                db.landscapeQueries.delete("x")
                throw IllegalStateException("fail")
            }
        }
        assertTrue(rolledBack)
        // The put made inside the failed transaction is gone, and the value is still the one
        // committed before.
        assertEquals("{\"a\":1}", db.optionsQueries.get("landscape").executeAsOneOrNull()?.text)
        driver.close()
    }
}
