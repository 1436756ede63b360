/*
 * Builds the database object over one SQL driver. Each Queries field wraps that same driver, and
 * Schema.create lays out the seven tables those Queries read and write. A new file gets its tables
 * from create; an existing file at version 1 opens as it is, because migrate does no work.
 */
package db

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

/**
 * The options database: landscapes, options, JSON maps, locations, the showcase with its groups
 * and app-data files, one Queries object per table. A transaction on it spans every table.
 */
class Database(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * All seven share the driver passed in, so a listener on a table is told of writes from any of
     * them.
     */
    val landscapeQueries = LandscapeQueries(driver)
    val optionsQueries = OptionsQueries(driver)
    val jsonMapQueries = JsonMapQueries(driver)
    val locationInfoQueries = LocationInfoQueries(driver)
    val showcaseQueries = ShowcaseQueries(driver)
    val groupQueries = GroupQueries(driver)
    val appdataFileQueries = AppdataFileQueries(driver)

    /**
     * Creates the tables in a new database file. There is one version so far, so there is
     * nothing to migrate.
     */
    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // The driver compares this number with the one stored in the file to choose between create
        // and migrate.
        override val version: Long = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // These statements run with a null identifier, so none of them is cached; each runs
            // once, when the file is new. In landscape, timestamp, both orientation columns,
            // serverInfoJson and customJson may be NULL, and LandscapeQueries reads them without
            // asserting.
            driver.execute(null, """
                CREATE TABLE landscape (
                    id TEXT NOT NULL PRIMARY KEY,
                    isNew INTEGER NOT NULL,
                    notified INTEGER NOT NULL,
                    likeStatus INTEGER NOT NULL,
                    redownloadPending INTEGER NOT NULL,
                    timestamp INTEGER,
                    orientationJson1 TEXT,
                    orientationJson2 TEXT,
                    filesExpirationGmt INTEGER NOT NULL,
                    trialDaysCounter INTEGER NOT NULL,
                    selectedDay INTEGER NOT NULL,
                    trialTimestamp INTEGER NOT NULL,
                    serverInfoJson TEXT,
                    viewsJson TEXT NOT NULL,
                    customJson TEXT,
                    rewardedTrial INTEGER NOT NULL,
                    openCounter INTEGER NOT NULL
                )""".trimIndent(), 0)
            // The text column of options and the value column of jsonMap may be NULL, and their
            // Queries read them as String?.
            driver.execute(null, "CREATE TABLE options (key TEXT NOT NULL PRIMARY KEY, text TEXT)", 0)
            driver.execute(null, "CREATE TABLE jsonMap (key TEXT NOT NULL PRIMARY KEY, value TEXT)", 0)
            driver.execute(null, "CREATE TABLE locationInfo (id TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)", 0)
            driver.execute(null, """
                CREATE TABLE showcase (
                    id INTEGER NOT NULL PRIMARY KEY,
                    timestamp TEXT NOT NULL,
                    groupCount INTEGER NOT NULL,
                    flags INTEGER NOT NULL,
                    versionCheckTimestamp INTEGER NOT NULL,
                    serverJson TEXT NOT NULL
                )""".trimIndent(), 0)
            // The table name is quoted here and in GroupQueries because group is an SQL keyword.
            // AUTOINCREMENT fills id and never reuses a value, while groupId is the unique key
            // that an insert replaces on.
            driver.execute(null, """
                CREATE TABLE "group" (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    groupId INTEGER NOT NULL UNIQUE,
                    showcaseId INTEGER NOT NULL,
                    serverJson TEXT NOT NULL,
                    localJson TEXT NOT NULL
                )""".trimIndent(), 0)
            // url is the key, so saving the same url again replaces its path.
            driver.execute(null, "CREATE TABLE appdataFile (url TEXT NOT NULL PRIMARY KEY, path TEXT NOT NULL)", 0)
            return QueryResult.Unit
        }

        // Returns at once without any steps, since version is 1.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
