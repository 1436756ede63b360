package testing

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.squareup.picasso.Picasso
import core.AppFlags
import host.Host
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import yo.host.YoWindowApplication
import yo.lib.mp.model.Store
import kotlinx.serialization.json.JsonObject
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest

/**
 * Base of tests of the app's background work: the app starts as YoWindowApplication (its Host),
 * the local server stands in for its servers, and WorkManager, started on demand as the app has
 * it, runs the work the app enqueues.
 */
@Config(application = YoWindowApplication::class)
abstract class HostWorkTest : LocalServerTest() {
    protected val host: Host
        get() = Host.getInstance()

    protected val workManager: WorkManager
        get() = WorkManager.getInstance(host.context)

    /**
     * The JVM default time zone, taken when the test is built; setLocalHour changes it for the
     * whole JVM, so it is put back after each test.
     */
    private val timeZone = TimeZone.getDefault()

    /**
     * The device is online: work that wants a network runs (WorkManager wants it validated).
     */
    @Before
    fun connect() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The capabilities belong to the active network, the one the app's network checks look at.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @After
    fun restoreHost() {
        // Work the test posted runs first, before the time zone and globals it may read are put
        // back.
        shadowOf(Looper.getMainLooper()).idle()
        TimeZone.setDefault(timeZone)
        // As HostTest: the start declares a beta build, and the next start sets Picasso again.
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The host's load at the start: a new startup load, which reads back the options stored first
     * (the local server's URL among them). Runs until the host is ready and the weather the start
     * loads is in.
     */
    protected fun startHost() {
        YoModel.options.apply()
        // A new LoadTask, so startModelTask runs a fresh startup load instead of finding one an
        // earlier test finished.
        YoModel.loadTask = YoModel.LoadTask()
        host.startModelTask(null)
        runUntil { host.isReady }
        shadowOf(Looper.getMainLooper()).idle()
        // The start's weather is in once neither the current nor the forecast request of "#home"
        // has a load task.
        runUntil { listOf("current", "forecast").none { isLoading("#home", it) } }
    }

    protected fun isLoading(locationId: String, requestId: String): Boolean {
        val request = YoModel.locationManager.createWeatherRequest(locationId, requestId)
        return WeatherManager.getLoadTask(request) != null
    }

    /**
     * Runs the main looper (letting [advanceMs] of its time pass each round, for delayed work)
     * while the other threads work, until [condition].
     */
    protected fun runUntil(advanceMs: Long = 0, condition: () -> Boolean) {
        // 2000 rounds with a 5 ms sleep each: at least 10 s of wall time before "timed out".
        for (i in 0 until 2000) {
            // idleFor moves the looper's clock on, so messages posted with a delay of up to
            // advanceMs run in this round.
            if (advanceMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs))
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * The device's clock shows [hour] o'clock now (its time zone is set so).
     */
    protected fun setLocalHour(hour: Int) {
        // The hour of day in UTC now, 0..23.
        val utcHour = (System.currentTimeMillis() / HOUR_MS % 24).toInt()
        // The offset falls in -12..11. Example: hour 9 at 22 UTC gives floorMod(-1, 24) - 12 = 11,
        // and 22 + 11 = 33, which is 9 o'clock the next day.
        val offset = Math.floorMod(hour - utcHour + 12, 24) - 12
        // SimpleTimeZone takes its raw offset in ms and has no daylight rules, so the offset holds
        // all year; 12 h is 43,200,000 ms, which fits in an Int.
        TimeZone.setDefault(SimpleTimeZone(offset * HOUR_MS.toInt(), "test"))
    }

    /**
     * The weather the server answers [request] with is [json], just downloaded.
     */
    protected fun cacheWeather(request: WeatherRequest, json: JsonObject) {
        // The record is stamped with the current time, so it reads as just downloaded; the !!
        // fails the test if no record comes back.
        WeatherManager.getCache().getRecord(request, true)!!.readJson(json, System.currentTimeMillis())
    }

    /**
     * The app's notifications on [channelId].
     */
    protected fun notifications(channelId: String): List<Notification> {
        val manager = host.context.getSystemService(NotificationManager::class.java)
        // The shadow keeps every notification the app posted; only those on channelId are kept.
        return shadowOf(manager).allNotifications.filter { it.channelId == channelId }
    }

    /**
     * Lets [schedule] enqueue a chain of [count] works under [uniqueName] and runs WorkManager
     * until they have succeeded; the works a check schedules after itself stay waiting.
     */
    protected fun runChain(uniqueName: String, count: Int, schedule: () -> Unit) {
        // Works already under the name before schedule() are left out, so only the new chain
        // counts.
        val before = workManager.getWorkInfosForUniqueWork(uniqueName).get().map { it.id }.toSet()
        schedule()
        runUntil {
            // Exactly count new works must have succeeded; fewer keeps it waiting, and more makes
            // it time out.
            workManager.getWorkInfosForUniqueWork(uniqueName).get().count { it.id !in before && it.state == WorkInfo.State.SUCCEEDED } == count
        }
    }

    /**
     * The work of [uniqueName], once all of it has finished.
     */
    protected fun finishedWork(uniqueName: String, advanceMs: Long = 0): List<WorkInfo> {
        // all() is true on an empty list, so with no work under the name this returns at once with
        // an empty list.
        runUntil(advanceMs) { workManager.getWorkInfosForUniqueWork(uniqueName).get().all { it.state.isFinished } }
        return workManager.getWorkInfosForUniqueWork(uniqueName).get()
    }

    /**
     * Runs a periodic work of [uniqueName] until its run is over: it waits for its next period.
     */
    protected fun runPeriodic(uniqueName: String) {
        runUntil {
            val info = workManager.getWorkInfosForUniqueWork(uniqueName).get().single()
            // single() fails unless exactly one work has the name. A next run more than 10 min
            // (600,000 ms) away marks this run as over and the next period as scheduled.
            info.state == WorkInfo.State.ENQUEUED && info.nextScheduleTimeMillis > System.currentTimeMillis() + 10 * 60 * 1000L
        }
    }

    protected companion object {
        /**
         * 3,600,000 ms.
         */
        const val HOUR_MS = 60 * 60 * 1000L
    }
}
