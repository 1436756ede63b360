package host

import android.app.Activity
import android.os.Looper
import com.squareup.picasso.Picasso
import core.AppFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.LocalServerTest
import yo.host.YoWindowApplication
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import testing.TestSystem.runUntil

/**
 * The app's start: Robolectric creates YoWindowApplication, whose onCreate runs Host.start2.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class HostTest : LocalServerTest() {
    /**
     * Read on each use, so a test gets the Host of its own Application.
     */
    private val host get() = Host.getInstance()

    @After
    fun restore() {
        // Work the load posted (the splash's weather) runs while the local server is up.
        shadowOf(Looper.getMainLooper()).idle()
        // The start declares a beta build from the beta store; the other tests run on neither.
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        // One process makes one Application, a test run one per test: the next start sets
        // Picasso's singleton again.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A new startup load, which reads the options back from the database: the local server's URL
     * is stored there first.
     */
    private fun newLoad() {
        // Stores the options, local server URL included, before the new load reads them back.
        YoModel.options.apply()
        YoModel.loadTask = YoModel.LoadTask()
    }

    @Test
    fun startLoadsTheModelForTheFirstActivity() {
        newLoad()
        assertNull(host.initError)
        // Right after a new load the host is not yet ready; the load runs under runUntil.
        assertFalse(host.isReady)
        var ran = false
        // What an activity does first: it waits for the model through the host's task queue.
        host.taskQueue.enqueue { ran = host.isReady }
        // Drives the main looper until the host's task is done.
        runUntil { host.isTaskFinished }
        assertTrue(YoModel.loadTask.isSuccess)
        assertTrue(ran)
        assertTrue(host.taskQueue.isReady())
    }

    @Test
    fun activityLifecycleReachesHost() {
        var ioEvents = 0
        host.ioEvents.add { _: Any? -> ioEvents++ }
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(host.hasStartedActivities())
        assertFalse(host.isPaused)
        assertFalse(host.scheduler.isBackground)
        controller.pause()
        assertTrue(host.isPaused)
        controller.resume()
        assertFalse(host.isPaused)
        controller.get().finish()
        controller.pause().stop()
        assertTrue(host.isPaused)
        assertFalse(host.hasStartedActivities())
        // With no started activity the scheduler goes to the background.
        assertTrue(host.scheduler.isBackground)
        assertTrue(host.lastPauseTime > 0)
        assertEquals(2, ioEvents)
    }

    @Test
    fun configurationChangeReachesHostListeners() {
        val app = RuntimeEnvironment.getApplication()
        val orientations = ArrayList<Boolean>()
        host.addOrientationListener { orientations.add(it) }
        var nightChanges = 0
        host.configChangedEvents.add { _: Any? -> nightChanges++ }
        // One change of orientation and night mode together.
        RuntimeEnvironment.setQualifiers("+land-night")
        app.onConfigurationChanged(app.resources.configuration)
        // The listener gets false for landscape and true for portrait.
        assertEquals(listOf(false), orientations)
        assertEquals(1, nightChanges)
        // The same configuration again changes nothing.
        app.onConfigurationChanged(app.resources.configuration)
        // Only the orientation changes; night mode stays, so no configuration event.
        RuntimeEnvironment.setQualifiers("+port")
        app.onConfigurationChanged(app.resources.configuration)
        assertEquals(listOf(false, true), orientations)
        assertEquals(1, nightChanges)
    }

    @Test
    fun modelTaskRunsQueuedWorkAfterTheLoadInOrder() {
        newLoad()
        val order = ArrayList<String>()
        host.startModelTask { order.add("first, ready=" + host.isReady) }
        host.startModelTask { order.add("second") }
        // Work queued before the load waits for it.
        assertTrue(order.isEmpty())
        runUntil { host.isTaskFinished }
        // Queued work runs in order, once the host is ready.
        assertEquals(listOf("first, ready=true", "second"), order)
        // After the load, work runs at once.
        host.startModelTask { order.add("third") }
        assertEquals("third", order.last())
    }
}
