/*
 * Tracks current-weather loads per location on the main thread and reads the results back from the
 * weather cache. loadWeather stores one WeatherLoadTask per location id in loadingTasks and adds
 * it to a shared WeatherLoadsTask batch, starting a new batch only when none is running. When a
 * task finishes, its location id is dispatched on changeSignal if it is still tracked. When a
 * batch finishes, currentTask is cleared. getWeather, hasLoadError and isLoading combine a map
 * entry with the cached record; cancelLoad and removeFinished drop entries, and clear detaches
 * every listener.
 */
package weather

import astro.DayTimeCalculator
import core.DebugFlags
import core.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.WeatherLoadsTask
import threading.ThreadAssert
import time.Clock
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.ui.WeatherIconPicker
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherUtil
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord
import yo.lib.mp.model.weather.cache.WeatherCacheRecord

class WeatherLoadController {
    /**
     * Fired on weather information loaded or changed.
     */
    val changeSignal = EventStream<String>()
    /**
     * At most one task per location id. An entry stays after its task finishes, until cancelLoad,
     * removeFinished or clear removes it, and isLoading, hasLoadError and notifyTaskFinished rely
     * on that.
     */
    private val loadingTasks = HashMap<String, WeatherLoadTask>()
    private val iconPicker = WeatherIconPicker()
    private val dayTimeCalculator by lazy {
        DayTimeCalculator()
    }
    /**
     * Set only when a new batch starts, and cleared by that batch's finish listener or by clear.
     */
    private var currentTask: WeatherLoadsTask? = null

    /**
     * Resets listeners
     */
    fun clear() {
        changeSignal.removeAll()
        // The tasks are not cancelled here; only this controller's listeners are removed, so
        // finished tasks no longer dispatch change events.
        for ((_, task) in loadingTasks) {
            task.onFinishSignal.remove(weatherTaskFinishedListener)
        }
        loadingTasks.clear()
        currentTask?.let {
            it.onFinishSignal.remove(currentTaskFinishedListener)
            currentTask = null
        }
    }

    private val locationManager: LocationManager
        get(){
            return YoModel.locationManager
        }


    private fun loadCachedRecord(locationId: String): WeatherCacheRecord? {
        val request = locationManager.createWeatherRequest(locationId, "current")
        return WeatherManager.getCache().getRecord(request, false)
    }

    private fun isNight(time: Long, info: LocationInfo): Boolean {
        dayTimeCalculator.setTime(time)
        val coords = info.earthPosition
        val position = dayTimeCalculator.getSunPosition(coords)
        // An elevation of exactly 0 counts as day.
        return position.elevation <0
    }

    private fun notifyTaskFinished(task: WeatherLoadTask) {
        ThreadAssert.assertMainThread()
        val locationId = task.getRequest().locationId
        // A location id dropped from the map produces no change event, even though its task still
        // finishes.
        if (loadingTasks.containsKey(locationId)) {
            changeSignal.dispatch(locationId)
        }
    }

    /**
     * Returns current weather. Returns null if no cache record yet.
     */
    fun getWeather(locationId: String): Weather? {
        ThreadAssert.assertMainThread()
        val record = loadCachedRecord(locationId)
        if (record == null) return null
        // A record with no loaded weather yet gives null, the same as having no record.
        if (!record.isWeatherLoaded) return null
        // The cast expects the "current" request to return a CurrentWeatherRecord; any other
        // record type throws ClassCastException.
        val currentRecord = record as CurrentWeatherRecord
        val weather = currentRecord.weather

        val weatherText = WeatherUtil.formatTemperature(weather, false)

        // A location missing from LocationInfoCollection gives null even when cached weather
        // exists.
        val info = LocationInfoCollection.getOrNull(locationId) ?: return null
        // The icon depends on the moment of the call, so the same record can give a day icon and
        // later a night icon.
        val isNight = isNight(Clock.now(), info)
        val iconIndex = iconPicker.pickForDayTime(weather, isNight)
        return Weather(
            weatherText,
            iconIndex,
            currentRecord.isUpdated,
        )
    }

    /**
     * Returns true if the load failed or the cached weather has an error or is not loaded
     */
    fun hasLoadError(locationId: String): Boolean {
        ThreadAssert.assertMainThread()
        // Untracked ids report no error even if their cached record has one. A tracked task that
        // finished without success is an error whatever the cache holds.
        val task = loadingTasks[locationId] ?: return false
        if (task.isFinished && !task.isSuccess) {
            return true
        }

        val record = loadCachedRecord(locationId) ?: return false

        // While the task is running or after it succeeded, the result depends only on the cached
        // record.
        return record.error != null || !record.isWeatherLoaded
    }

    /**
     * Returns true while task is active
     */
    fun isLoading(locationId: String): Boolean {
        ThreadAssert.assertMainThread()
        val task = loadingTasks[locationId] ?: return false
        // Finished tasks stay in the map but report false.
        return !task.isFinished
    }

    /**
     * Loads current weather for the location. changeSignal fires when the load task finishes.
     */
    fun loadWeather(locationId: String) {
        ThreadAssert.assertMainThread()

        // In debug builds a repeated call throws; otherwise the next line ignores it.
        check(!(DebugFlags.enabled && loadingTasks.containsKey(locationId))) { "Already loaded" }

        if (loadingTasks.containsKey(locationId)) return
        Log.i("WeatherLoadController", "loadWeather: $locationId")
        val request = locationManager.createWeatherRequest(locationId, "current")
        request.manual = true
        request.clientItem = "favoriteLocations"
        val task = WeatherLoadTask(request)
        // The listener and the map entry are set before the batch can start, so even a quick
        // finish finds the id tracked.
        task.onFinishSignal.add(weatherTaskFinishedListener)
        loadingTasks[locationId] = task
        // Joins the running batch if there is one; otherwise a new, unstarted batch is created.
        val batch = currentTask ?: WeatherLoadsTask(3).also {
            it.name = "LocationSearch.WeatherLoadTask"
        }
        batch.add(task)
        // Only a newly created batch is unstarted. It gets a one-time finish listener and becomes
        // currentTask, and tasks added later join it while it runs.
        if (!batch.isStarted) {
            batch.onFinishSignal.addOnce(currentTaskFinishedListener)
            currentTask = batch
            batch.start()
        }
    }

    /**
     * Stops tracking the load for the location
     */
    fun cancelLoad(locationId: String) {
        ThreadAssert.assertMainThread()
        val task = loadingTasks[locationId] ?: return
        // The task keeps running in its batch; only the tracking and the change event stop.
        task.onFinishSignal.remove(weatherTaskFinishedListener)
        loadingTasks.remove(locationId)
    }

    /**
     * Removes finished tasks that failed or whose cached record is not updated
     */
    fun removeFinished() {
        val iterator = loadingTasks.iterator()
        while (iterator.hasNext()) {
            val (locationId, task) = iterator.next()
            // Unfinished tasks are always kept.
            if (!task.isFinished) continue
            // Entries are removed through the iterator, so the map can shrink during the loop
            // without a ConcurrentModificationException. Only finished tasks without an error and
            // with an updated cached record stay tracked.
            if (hasLoadError(locationId)) {
                iterator.remove()
                continue
            }
            val record = loadCachedRecord(locationId)
            if (record == null || !record.isUpdated) {
                iterator.remove()
                continue
            }
        }
    }

    /**
     * check throws unless the event is a TaskEvent with a non-null task, and the cast expects that
     * task to be a WeatherLoadTask.
     */
    private val weatherTaskFinishedListener =  { event: Event ->
        check(event is TaskEvent)
        val task = checkNotNull(event.task) as WeatherLoadTask
        notifyTaskFinished(task)
    }

    /**
     * Registered with addOnce for each batch. Clearing currentTask makes the next loadWeather
     * start a new batch.
     */
    private val currentTaskFinishedListener = { _: Event ->
        ThreadAssert.assertMainThread()
        currentTask = null
    }
}
