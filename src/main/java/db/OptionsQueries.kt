/*
 * Holds the options parts as JSON text, keyed by name. get returns a Query for one key, and put
 * replaces that key's record and then notifies listeners on the options table.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class OptionsQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * text may be NULL in the table, so it is read without !!.
     */
    fun get(key: String): Query<OptionsEntity> = GetQuery(key) { cursor ->
        OptionsEntity(cursor.getString(0)!!, cursor.getString(1))
    }

    /**
     * Writes the record, replacing the one of the same key.
     */
    fun put(key: String, text: String?) {
        driver.execute(202, "INSERT OR REPLACE INTO options (key, text) VALUES (?, ?)", 2) {
            bindString(0, key)
            bindString(1, text)
        }
        notifyQueries(202) { emit -> emit("options") }
    }

    /**
     * This class exists so the key can be bound when the query runs. Its listeners are on the
     * whole options table, so writing any key re-runs every observed get.
     */
    private inner class GetQuery<out T : Any>(
        val key: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("options", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("options", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(201, "SELECT key, text FROM options WHERE key = ?", mapper, 1) {
                bindString(0, key)
            }
    }
}
