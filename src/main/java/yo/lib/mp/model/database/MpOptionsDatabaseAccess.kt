package yo.lib.mp.model.database

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.system.RsSystemContext
import db.Database

/**
 * The app's one options database, opened on first use from the app's databases dir.
 */
object MpOptionsDatabaseAccess {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first uses open one driver.
     */
    val db: Database by lazy {
        Database(AndroidSqliteDriver(Database.Schema, RsSystemContext.get().context, "options.db"))
    }
}
