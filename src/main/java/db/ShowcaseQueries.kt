/*
 * Reads and writes the showcase table as storage.ShowcaseEntity. selectAll maps the six columns in
 * SELECT order, insert writes a row by id and deleteAll clears the table; each write notifies
 * queries on showcase.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import storage.ShowcaseEntity

class ShowcaseQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun selectAll(): Query<ShowcaseEntity> = Query(501, arrayOf("showcase"), driver,
        "SELECT id, timestamp, groupCount, flags, versionCheckTimestamp, serverJson FROM showcase") { cursor ->
        ShowcaseEntity(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2)!!,
            cursor.getLong(3)!!,
            cursor.getLong(4)!!,
            cursor.getString(5)!!,
        )
    }

    fun insert(
        id: Long,
        timestamp: String,
        groupCount: Long,
        flags: Long,
        versionCheckTimestamp: Long,
        serverJson: String,
    ) {
        // REPLACE on the id key swaps the whole row, so all six values must be given: timestamp as
        // text and versionCheckTimestamp as a number, as the schema types them.
        driver.execute(502, """
            INSERT OR REPLACE INTO showcase (id, timestamp, groupCount, flags, versionCheckTimestamp,
                serverJson)
            VALUES (?, ?, ?, ?, ?, ?)""".trimIndent(), 6) {
            bindLong(0, id)
            bindString(1, timestamp)
            bindLong(2, groupCount)
            bindLong(3, flags)
            bindLong(4, versionCheckTimestamp)
            bindString(5, serverJson)
        }
        notifyQueries(502) { emit -> emit("showcase") }
    }

    /**
     * Clears showcase only; rows in the group table that carry a showcaseId stay.
     */
    fun deleteAll() {
        driver.execute(503, "DELETE FROM showcase", 0)
        notifyQueries(503) { emit -> emit("showcase") }
    }
}
