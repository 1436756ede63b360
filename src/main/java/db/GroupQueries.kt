/*
 * Reads and writes the group table as storage.GroupEntity. selectAll maps the five columns in
 * SELECT order, insert replaces a group by its groupId and deleteAll empties the table; each write
 * notifies queries on "group".
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import storage.GroupEntity

class GroupQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun selectAll(): Query<GroupEntity> = Query(601, arrayOf("group"), driver,
        "SELECT id, groupId, showcaseId, serverJson, localJson FROM \"group\"") { cursor ->
        GroupEntity(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)!!,
            cursor.getString(3)!!,
            cursor.getString(4)!!,
        )
    }

    /**
     * Writes the group's row, replacing the one of the same groupId.
     */
    fun insert(groupId: Long, showcaseId: Long, serverJson: String, localJson: String) {
        // REPLACE deletes the row with the same groupId and inserts a new one. The id is therefore
        // not kept: the new row takes the next AUTOINCREMENT value.
        driver.execute(602, """
            INSERT OR REPLACE INTO "group" (groupId, showcaseId, serverJson, localJson)
            VALUES (?, ?, ?, ?)""".trimIndent(), 4) {
            bindLong(0, groupId)
            bindLong(1, showcaseId)
            bindString(2, serverJson)
            bindString(3, localJson)
        }
        notifyQueries(602) { emit -> emit("group") }
    }

    fun deleteAll() {
        driver.execute(603, "DELETE FROM \"group\"", 0)
        notifyQueries(603) { emit -> emit("group") }
    }
}
