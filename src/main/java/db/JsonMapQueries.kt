/*
 * Keeps JSON strings by key in the jsonMap table. get returns a Query for one key, and put writes
 * or replaces a key's value, which may be null.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

class JsonMapQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun get(key: String): Query<JsonMapEntity> = GetQuery(key) { cursor ->
        JsonMapEntity(cursor.getString(0)!!, cursor.getString(1))
    }

    fun put(key: String, value: String?) {
        driver.execute(302, "INSERT OR REPLACE INTO jsonMap (key, value) VALUES (?, ?)", 2) {
            bindString(0, key)
            bindString(1, value)
        }
        notifyQueries(302) { emit -> emit("jsonMap") }
    }

    /**
     * A Query subclass is used because get binds its key when it runs. It listens on the whole
     * jsonMap table, so a put to any key makes every observed get run again, not only the get for
     * that key.
     */
    private inner class GetQuery<out T : Any>(
        val key: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Query.Listener) {
            driver.addListener("jsonMap", listener = listener)
        }

        override fun removeListener(listener: Query.Listener) {
            driver.removeListener("jsonMap", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(301, "SELECT key, value FROM jsonMap WHERE key = ?", mapper, 1) {
                bindString(0, key)
            }
    }
}
