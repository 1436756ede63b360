/*
 * Reads and writes the appdataFile table. selectAll maps each row to an AppdataFileEntity, and
 * insert writes one row, then notifies the table's listening queries.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class AppdataFileQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun selectAll(): Query<AppdataFileEntity> =
        Query(701, arrayOf("appdataFile"), driver, "SELECT url, path FROM appdataFile") { cursor ->
            AppdataFileEntity(cursor.getString(0)!!, cursor.getString(1)!!)
        }

    /**
     * Replaces the row of the same url.
     */
    fun insert(url: String, path: String) {
        driver.execute(702, "INSERT OR REPLACE INTO appdataFile (url, path) VALUES (?, ?)", 2) {
            bindString(0, url)
            bindString(1, path)
        }
        // Without this notice, an observed selectAll query would keep its old rows.
        notifyQueries(702) { emit -> emit("appdataFile") }
    }
}
