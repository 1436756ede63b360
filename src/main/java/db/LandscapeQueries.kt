/*
 * Maps the landscape table to lg.LandscapeRecord: all reads every row, put writes a whole row and
 * delete removes one by id. Each of the seventeen columns has one position, shared by the SELECT,
 * the LandscapeRecord arguments and the binds of put. A new column must therefore go at the same
 * place in all three.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import lg.LandscapeRecord

class LandscapeQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Columns 5, 6, 7, 12 and 14 may be NULL in the schema, so they are read without !!. Every
     * other read asserts non-null and would throw if it met a NULL.
     */
    fun all(): Query<LandscapeRecord> = Query(101, arrayOf("landscape"), driver, """
        SELECT id, isNew, notified, likeStatus, redownloadPending, timestamp, orientationJson1,
            orientationJson2, filesExpirationGmt, trialDaysCounter, selectedDay, trialTimestamp,
            serverInfoJson, viewsJson, customJson, rewardedTrial, openCounter
        FROM landscape""".trimIndent()) { cursor ->
        LandscapeRecord(
            cursor.getString(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!,
            cursor.getLong(3)!!,
            cursor.getLong(4)!!,
            cursor.getLong(5),
            cursor.getString(6),
            cursor.getString(7),
            cursor.getLong(8)!!,
            cursor.getLong(9)!!,
            cursor.getLong(10)!!,
            cursor.getLong(11)!!,
            cursor.getString(12),
            cursor.getString(13)!!,
            cursor.getString(14),
            cursor.getLong(15)!!,
            cursor.getLong(16)!!,
        )
    }

    /**
     * Writes the landscape's row, replacing the one of the same id.
     */
    fun put(
        id: String,
        isNew: Long,
        notified: Long,
        likeStatus: Long,
        redownloadPending: Long,
        timestamp: Long?,
        orientationJson1: String?,
        orientationJson2: String?,
        filesExpirationGmt: Long,
        trialDaysCounter: Long,
        selectedDay: Long,
        trialTimestamp: Long,
        serverInfoJson: String?,
        viewsJson: String,
        customJson: String?,
        rewardedTrial: Long,
        openCounter: Long,
    ) {
        // REPLACE on the id key deletes the old row before inserting, so every column takes the
        // value passed here. A field that should stay the same has to be passed with its current
        // value.
        driver.execute(102, """
            INSERT OR REPLACE INTO landscape (id, isNew, notified, likeStatus, redownloadPending,
                timestamp, orientationJson1, orientationJson2, filesExpirationGmt, trialDaysCounter,
                selectedDay, trialTimestamp, serverInfoJson, viewsJson, customJson, rewardedTrial,
                openCounter)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""".trimIndent(), 17) {
            // Bind indexes start at 0 and follow the column list; for example, trialDaysCounter is
            // the tenth column and so binds at index 9.
            bindString(0, id)
            bindLong(1, isNew)
            bindLong(2, notified)
            bindLong(3, likeStatus)
            bindLong(4, redownloadPending)
            bindLong(5, timestamp)
            bindString(6, orientationJson1)
            bindString(7, orientationJson2)
            bindLong(8, filesExpirationGmt)
            bindLong(9, trialDaysCounter)
            bindLong(10, selectedDay)
            bindLong(11, trialTimestamp)
            bindString(12, serverInfoJson)
            bindString(13, viewsJson)
            bindString(14, customJson)
            bindLong(15, rewardedTrial)
            bindLong(16, openCounter)
        }
        notifyQueries(102) { emit -> emit("landscape") }
    }

    /**
     * An id with no row deletes nothing, yet listeners on landscape are still told the table
     * changed.
     */
    fun delete(id: String) {
        driver.execute(103, "DELETE FROM landscape WHERE id = ?", 1) {
            bindString(0, id)
        }
        notifyQueries(103) { emit -> emit("landscape") }
    }
}
