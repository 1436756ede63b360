/*
 * Keeps the location manager's state and the chosen weather provider ids in step with one JSON
 * object. readJson copies each key onto the manager, and writeJson builds the same shape back from
 * the manager. write() turns writeJson() into text, wraps the database put in a CallbackTask, and
 * sends the task on the WriteTransactions stream before starting it. Provider ids are stored per
 * request id, for "current" and "forecast" only.
 */
package yo.lib.mp.model.location

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.event.EventStream
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.weather.WeatherManager

/**
 * Keeps the location manager's own state (home, selection, recents, geo-location) and the weather
 * providers chosen for the locations as one JSON object under the "location" key of the jsonMap
 * table.
 */
class LocationRepository(private val manager: LocationManager) {
    /**
     * True when the database held no location at all at load.
     */
    var firstLaunch = false

    /**
     * Overwrites the manager's fields rather than merging into them. Recents and visited
     * geo-locations are cleared and then refilled, and array items that are not JSON primitives
     * are skipped.
     */
    fun readJson(json: JsonObject) {
        manager.homeId = JsonUtil.getString(json, "home")
        manager.selectedId = JsonUtil.getString(json, "selected")
        manager.isGeoLocationEnabled = JsonUtil.getBoolean(json, "geoLocationEnabled", false)
        manager.geoLocationInfo.readJson(JsonUtil.getElement(json, "geoLocation"))
        // Clearing first means entries from an earlier read cannot outlive this one.
        manager.recents.clear()
        JsonUtil.getArray(json, "recents")?.forEach { item ->
            (item as? JsonPrimitive)?.content?.let { manager.recents.add(it) }
        }
        manager.visitedGeoLocations.clear()
        JsonUtil.getArray(json, "visitedGeoLocations")?.forEach { item ->
            (item as? JsonPrimitive)?.content?.let { manager.visitedGeoLocations.add(it) }
        }
        // setProviderId is called for every request id, even when "weatherProviders" lacks it, so
        // a provider absent from the JSON replaces the one held before.
        val providers = JsonUtil.getElement(json, "weatherProviders")
        for (requestId in WEATHER_REQUEST_IDS) {
            WeatherManager.setProviderId(requestId, JsonUtil.getString(providers, requestId))
        }
    }

    /**
     * The LinkedHashMap keeps keys in insertion order, so the written text has a stable layout.
     * Home and selected are left out while they are null.
     */
    fun writeJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        manager.homeId?.let { map["home"] = JsonPrimitive(it) }
        manager.selectedId?.let { map["selected"] = JsonPrimitive(it) }
        map["geoLocationEnabled"] = JsonPrimitive(manager.isGeoLocationEnabled)
        map["geoLocation"] = manager.geoLocationInfo.writeJson()
        map["recents"] = JsonArray(manager.recents.map { JsonPrimitive(it) })
        map["visitedGeoLocations"] = JsonArray(manager.visitedGeoLocations.map { JsonPrimitive(it) })
        // Request ids with no provider are omitted. Reading that JSON back then gives
        // setProviderId whatever JsonUtil.getString returns for a missing key.
        map["weatherProviders"] = JsonObject(WEATHER_REQUEST_IDS.mapNotNull { requestId ->
            WeatherManager.getProviderId(requestId)?.let { requestId to JsonPrimitive(it) }
        }.toMap())
        return JsonObject(map)
    }

    private val writeTransactions = WriteTransactions()

    fun getWriteTransactionTask(): WriteTransactions = writeTransactions

    fun write() {
        val text = JsonUtil.stringify(writeJson())
        // The text is captured before the task exists, so state changed after this call does not
        // reach this write.
        val task = CallbackTask { MpOptionsDatabaseAccess.db.jsonMapQueries.put("location", text) }
        // Listeners receive the task before start() runs, so they can follow it from its
        // beginning.
        writeTransactions.onStartSignal.dispatch(TaskEvent(task))
        task.start()
    }

    /**
     * The repository's writes: each runs as a task, which [onStartSignal] carries as it starts.
     */
    class WriteTransactions {
        @JvmField
        val onStartSignal = EventStream<TaskEvent>()
    }

    /**
     * These are the request ids that readJson and writeJson handle, in this order.
     */
    private companion object {
        val WEATHER_REQUEST_IDS = listOf("current", "forecast")
    }
}
