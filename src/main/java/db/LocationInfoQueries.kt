/*
 * Stores each location's JSON under its id. selectAll reads every row, and put writes or replaces
 * one row, then notifies queries on locationInfo so that an observed selectAll reads again.
 */
package db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class LocationInfoQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun selectAll(): Query<LocationInfoEntity> =
        Query(401, arrayOf("locationInfo"), driver, "SELECT id, json FROM locationInfo") { cursor ->
            LocationInfoEntity(cursor.getString(0)!!, cursor.getString(1)!!)
        }

    fun put(id: String, json: String) {
        driver.execute(402, "INSERT OR REPLACE INTO locationInfo (id, json) VALUES (?, ?)", 2) {
            bindString(0, id)
            bindString(1, json)
        }
        notifyQueries(402) { emit -> emit("locationInfo") }
    }
}
