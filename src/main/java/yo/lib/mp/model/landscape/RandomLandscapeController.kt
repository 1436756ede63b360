package yo.lib.mp.model.landscape

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import core.AppContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.LandscapeManager
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The landscape that "#random" shows now, with the ones it showed before ([historyList], newest
 * first) and the number of landscapes it has taken ([counter]); all kept in the landscape options.
 * While a location shows "#random", start() has the next one fetched (DownloadRandomLandscapeWorker),
 * which replaces the current one once its manifest is in.
 */
class RandomLandscapeController(private val manager: LandscapeManager) {
    var currentId: String = RandomLandscapeControllerKt.DEFAULT_CURRENT_ID
        private set

    val historyList = ArrayList<String>()

    var counter = 0
        private set

    /**
     * Reads the stored choice from the landscape options that the repository loaded.
     */
    fun start() {
        val json = JsonUtil.getElement(YoModel.landscapeRepo.optionsJson, "random")
        // Keys missing from the options keep the current values.
        currentId = JsonUtil.getString(json, "currentId") ?: currentId
        counter = JsonUtil.getInt(json, "counter", counter)
        // A missing "history" array leaves the list as it is; an entry that is not a primitive is
        // dropped.
        JsonUtil.getArray(json, "history")?.let { history ->
            historyList.clear()
            history.mapNotNullTo(historyList) { (it as? JsonPrimitive)?.content }
        }
        if (isShown()) {
            val request = DownloadRandomLandscapeWorker.createRequestBuilder().build()
            // KEEP leaves a queued or running download alone, so calling start() again never
            // queues a second one.
            WorkManager.getInstance(AppContext.getContext()).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
        }
    }

    /**
     * [landscapeId] becomes the current landscape; the one before goes to the head of the history,
     * which keeps the last [RandomLandscapeControllerKt.MAX_HISTORY_ITEM_COUNT].
     */
    fun onNextReady(landscapeId: String) {
        // The same id again changes nothing, not even the counter.
        if (landscapeId == currentId) return
        // Removing first keeps the old id from appearing twice once it moves to the front.
        historyList.remove(currentId)
        historyList.add(0, currentId)
        // The oldest entries sit at the end and go first.
        while (historyList.size > RandomLandscapeControllerKt.MAX_HISTORY_ITEM_COUNT) historyList.removeAt(historyList.size - 1)
        currentId = landscapeId
        counter++
        manager.invalidate()
        manager.apply()
    }

    /**
     * Overwrites parent["random"] with the three keys that start() reads back.
     */
    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val map = HashMap<String, JsonElement>()
        JsonUtil.putString(map, "currentId", currentId)
        map["counter"] = JsonPrimitive(counter)
        map["history"] = JsonArray(historyList.map { JsonPrimitive(it) })
        parent["random"] = JsonObject(map)
    }

    /**
     * A location, or the geo-location, shows "#random".
     */
    private fun isShown(): Boolean =
        YoModel.locationManager.geoLocationInfo.landscape == RANDOM_ID ||
            LocationInfoCollection.getMap().values.any { it.landscape == RANDOM_ID }

    private companion object {
        const val RANDOM_ID = "#random"
        const val WORK_NAME = "random_landscape"
    }
}
