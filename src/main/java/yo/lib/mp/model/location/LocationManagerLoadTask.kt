/*
 * Loads the stored locations and the manager's saved properties, registers them, and applies the
 * manager when the task succeeds. DbTransaction reads one JSON options row and every location row
 * inside a single database transaction. doStart then turns a rollback into an error finish and
 * marks a first launch when no rows came back. It also registers the locations, hands the JSON to
 * the repository and calls done. doFinish applies the manager only after success.
 */
package yo.lib.mp.model.location

import core.CrashReporter
import core.Log
import core.ThreadHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class LocationManagerLoadTask(val locationManager: LocationManager) : Task() {
    override fun doStart() {
        runBlocking {
            // The work is launched on ThreadHub.scope rather than as a child of runBlocking, so
            // doStart does not wait for it. The result arrives later through done or errorFinish.
            ThreadHub.scope.launch(Dispatchers.Main) {
                runBlocking {
                    try {
                        // The inner runBlocking keeps the main-dispatcher thread blocked until the
                        // transaction returns from Dispatchers.Default.
                        val transaction = withContext(Dispatchers.Default) {
                            DbTransaction().also { it.run() }
                        }
                        if (isCancelled) return@runBlocking
                        val error = transaction.error
                        if (error != null) {
                            errorFinish(error)
                            return@runBlocking
                        }
                        // When no rows are stored at all, the repository is marked as on its first
                        // launch.
                        locationManager.repository.firstLaunch = transaction.locationMap.isEmpty()
                        addLocationInfos(transaction.locationMap)
                        transaction.json?.let { locationManager.repository.readJson(it) }
                        done()
                    } catch (e: Exception) {
                        Log.error(e.stackTraceToString())
                        throw e
                    }
                }
            }
        }
    }

    class DbTransaction : Runnable {
        var json: JsonObject? = null
        val locationMap = HashMap<String, LocationInfo>()
        var error: RsError? = null

        override fun run() {
            Log.debug("DbTransaction.run()")
            val db = MpOptionsDatabaseAccess.db
            db.transaction {
                // A rollback leaves error set, and doStart turns that into errorFinish.
                afterRollback {
                    Log.debug("afterRollback()")
                    CrashReporter.report(IllegalStateException("jsonMap transaction error, LocationManager properties were not loaded."))
                    error = RsError("error", "Error")
                }
                afterCommit { Log.debug("afterCommit()") }
                try {
                    // Only the options row keyed "location" is read; a missing row or a null value
                    // leaves json null.
                    db.jsonMapQueries.get("location").executeAsOneOrNull()?.let {
                        it.value?.let { json = JsonUtil.parseObject(it) }
                    }
                    val singles = db.locationInfoQueries.selectAll().executeAsList()
                    for (single in singles) {
                        val locationInfo = LocationInfo.parseJsonString(single.json)
                        // Rows are keyed by their id column, so a later row with the same id
                        // replaces an earlier one.
                        locationMap[single.id] = locationInfo
                    }
                } catch (e: Exception) {
                    Log.error(e.stackTraceToString())
                    throw e
                }
            }
            Log.debug("DbTransaction.run() finished")
        }
    }

    /**
     * Input map can be read-only.
     */
    fun addLocationInfos(readLocationMap: HashMap<String, LocationInfo>) {
        // Must run on the main thread, because every info is bound to it below.
        ThreadHub.getMainThread().checkThread()
        // Works on copies held in a LinkedHashMap, so the input map is only read.
        val map = LinkedHashMap<String, LocationInfo>()
        for ((key, value) in readLocationMap) {
            map.put(key, value.copy())
        }
        for ((key, info) in map) {
            info.threadController = ThreadHub.getMainThread()
            val serverInfo = info.getServerInfo()
            // A district needs its city registered first; the city is taken from the collection,
            // or else from the loaded map.
            if (serverInfo.isDistrict()) {
                val cityId = LocationId.normalizeIdOrNull(serverInfo.cityId)
                var cityInfo = LocationInfoCollection.getOrNull(cityId)
                if (cityInfo != null) {
                    cityInfo.threadController = ThreadHub.getMainThread()
                }
                if (cityInfo == null) {
                    cityInfo = map.get(cityId)
                    if (cityInfo == null) {
                        CrashReporter.putValue("id", key)
                        CrashReporter.putValue("cityId", cityId)
                        CrashReporter.report(IllegalStateException("cityInfo missing"))
                        // A district whose city is found nowhere stops the whole pass, so later
                        // entries and the Oxford step are skipped.
                        return
                    }
                    LocationInfoCollection.put(cityInfo)
                }
            }
            // An info already in the collection under this key is kept, and the loaded copy is
            // dropped.
            if (LocationInfoCollection.getOrNull(key) == null) {
                LocationInfoCollection.put(info)
            }
        }
        // Oxford is added whenever it is missing from the stored locations.
        if (!readLocationMap.containsKey("gn:2640729")) {
            val oxfordData = "        {\n            \"landscape\": \"com.yowindow.village\",\n\t\t    \"server\": {\n                \"id\": \"gn:2640729\",\n                \"name\": \"Oxford\",\n                \"path\": \"2635167/6269131/2640729\",\n                \"latitude\": \"51.75\",\n                \"longitude\": \"-1.26\",\n                \"e_time_zone\": \"01:00\",\n                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n                \"icao\": \"EGTK\",\n                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n            }\n        }"
            val oxfordJson = JsonUtil.parseObject(JsonUtil.prepare(oxfordData))
            val oxford = LocationInfo(null)
            // If readJson fails on this built-in entry, an exception is thrown instead of
            // finishing with an error.
            if (!oxford.readJson(oxfordJson)) {
                throw RuntimeException("oxford data are broken")
            }
            LocationInfoCollection.put(oxford)
        }
    }

    override fun doFinish(e: TaskEvent) {
        // Only a successful finish applies the loaded state; a finish after error or cancel skips it.
        if (!isSuccess) return
        locationManager.apply()
    }
}
