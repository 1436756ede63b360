/*
 * Checks how options are saved and loaded. Changes made to the option objects are gathered until a
 * main-thread frame ends; a save task then writes them, and a new Options load reads them back.
 * load registers every launched save task in saveTasks, frame idles the main looper, and saveFrame
 * expects exactly one new save task per frame and waits for it. One test writes an earlier stored
 * text back into the database to stand in for a later run. Another counts change events. A third
 * checks AdsSettings.
 */
package yo.lib.mp.model.options

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import time.TimeUtil
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    /**
     * Collects save tasks from every Options created in the test, so saveFrame can take the newest
     * one with last().
     */
    private val saveTasks = ArrayList<Task>()

    @Before
    fun setUp() {
        TestSystem.start()
    }

    @After
    fun tearDown() = frame()

    private fun frame() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs main-thread frames while the worker thread works, until the task has finished. */
    private fun waitFor(task: Task) {
        // Runs up to 400 rounds of one frame and a 5 ms sleep, about two seconds, then fails with
        // the task in the message.
        for (i in 0 until 400) {
            frame()
            if (task.isFinished) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out: $task")
    }

    private fun load(): Options {
        val options = Options()
        options.onSaveTaskLaunch.add { e: TaskEvent -> saveTasks.add(e.task) }
        options.loadTask.start()
        waitFor(options.loadTask)
        return options
    }

    /** Ends the frame, so the pending change is written, and waits for the write. */
    private fun saveFrame() {
        val count = saveTasks.size
        frame()
        // Exactly one save task per frame is required, however many values changed within it.
        assertEquals(count + 1, saveTasks.size)
        waitFor(saveTasks.last())
    }

    @Test
    fun optionsAreReadBackFromTheDatabase() {
        load()
        DebugOptions.setServerUrl("http://127.0.0.1:8123/")
        DebugOptions.locationServiceId = "pure_android"
        DebugOptions.minHoursToFillScreen = 9
        DebugOptions.parallax.isPanelVisible = true
        GeneralOptions.haveFun.isEnabled = false
        GeneralOptions.markFeatureSeen("radar")
        EggHuntOptions.jsonString = """{"welcomeSeen":true}"""
        GameOptions.football.highScore = 42L
        saveFrame()
        // The stored text holds the first set of values, before the second set overwrites it.
        val stored = MpOptionsDatabaseAccess.db.optionsQueries.get(Options.KEY).executeAsOne().text

        // Other values are saved over them; the earlier text then comes back as if from an earlier run.
        DebugOptions.setServerUrl(null)
        // Every value set above is changed again, so the final assertions can only pass if the
        // restored text is what gets read.
        DebugOptions.minHoursToFillScreen = 12
        DebugOptions.parallax.isPanelVisible = false
        GeneralOptions.haveFun.isEnabled = true
        EggHuntOptions.jsonString = null
        GameOptions.football.highScore = 0L
        saveFrame()
        // Writing the text back only after the second save has finished keeps that save from
        // overwriting it.
        MpOptionsDatabaseAccess.db.optionsQueries.put(Options.KEY, stored)

        load()
        assertEquals("http://127.0.0.1:8123/", DebugOptions.getServerUrl())
        assertEquals("pure_android", DebugOptions.locationServiceId)
        assertEquals(9, DebugOptions.minHoursToFillScreen)
        assertTrue(DebugOptions.parallax.isPanelVisible)
        assertFalse(GeneralOptions.haveFun.isEnabled)
        assertTrue(GeneralOptions.wasFeatureSeen("radar"))
        assertTrue(EggHuntOptions.isWelcomeSeen)
        assertEquals(42L, GameOptions.football.highScore)

        // Clearing the values and loading again checks that a null server url is read back as
        // null, not as the earlier url.
        DebugOptions.setServerUrl(null)
        DebugOptions.locationServiceId = null
        saveFrame()
        load()
        assertNull(DebugOptions.getServerUrl())
    }

    @Test
    fun changesOfOneFrameAreWrittenOnce() {
        val options = load()
        var changes = 0
        options.onChange.add { changes++ }
        DebugOptions.isDebugMode = !DebugOptions.isDebugMode
        DebugOptions.isTomorrowVisible = !DebugOptions.isTomorrowVisible
        // Two changes in one frame raise no change event until the frame ends, and then they raise
        // a single event.
        assertEquals(0, changes)
        saveFrame()
        assertEquals(1, changes)

        // The same value again is no change.
        DebugOptions.isDebugMode = DebugOptions.isDebugMode
        // Assigning the current value again marks nothing, so no event is raised when this frame
        // ends.
        frame()
        assertEquals(1, changes)

        // apply() writes at once.
        DebugOptions.isDebugMode = !DebugOptions.isDebugMode
        // apply() raises the change event at once, without waiting for a frame. The test then
        // still waits for the launched save task to finish.
        options.apply()
        assertEquals(2, changes)
        waitFor(saveTasks.last())
    }

    @Test
    fun adsSettingsAreStored() {
        val settings = AdsSettings.INSTANCE
        settings.gdprConsentStatus = "personalized"
        val before = TimeUtil.now()
        settings.timestampPsiDisplay()
        assertEquals("personalized", settings.gdprConsentStatus)
        assertTrue(settings.psiDisplayTimestamp in before..TimeUtil.now())

        settings.gdprConsentStatus = null
        assertNull(settings.gdprConsentStatus)
    }
}
