/*
 * Exercises script timing on a Ticker started in setUp. Each test advances Robolectric's main
 * looper clock by set amounts and reads which scripts have reported through onFinishSignal. The
 * named() helper registers that report, so finished lists the scripts in the order they ended.
 * Cases cover a SequenceScript with a delayed step, a self-finishing TimerScript, cancel() called
 * twice, and pausing through isPlay.
 */
package rs.lib.mp.script

import testing.TestSystem
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.Event
import time.Ticker

@RunWith(RobolectricTestRunner::class)
class ScriptTest {
    private val finished = ArrayList<String>()
    private lateinit var ticker: Ticker

    @Before
    fun setUp() {
        TestSystem.start()
        ticker = Ticker(10)
        ticker.start()
    }

    /**
     * An extension that returns the script itself, so it can be chained after construction. Each
     * call adds one more finish listener.
     */
    private fun <T : Script> T.named(name: String): T {
        onFinishSignal.add { finished.add(name) }
        return this
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun sequenceRunsItsScriptsInOrderOnTheTicker() {
        val first = DurationScript(100).named("first")
        first.ticker = ticker
        val second = DurationScript(50).named("second")
        second.ticker = ticker
        val sequence = SequenceScript().named("sequence")
        sequence.addScript(first)
        // The second script gets a delay of 200 before it runs.
        sequence.addScript(second, 200)
        sequence.start()
        // At 90 ms the first script, of 100, has not ended; at 120 ms it has.
        advance(90)
        assertEquals(emptyList<String>(), finished)
        advance(30)
        assertEquals(listOf("first"), finished)
        // the second script waits for its delay, then runs its own duration
        advance(200)
        // The first script ends near 100 ms, the delay runs to about 300 ms, and the second
        // script's 50 runs to about 350 ms. The 320 ms mark falls before that end and 380 ms after
        // it.
        assertEquals(listOf("first"), finished)
        advance(60)
        // The sequence reports only after its last script.
        assertEquals(listOf("first", "second", "sequence"), finished)
        assertTrue(sequence.isComplete)
        advance(500)
        // No script finishes a second time.
        assertEquals(3, finished.size)
    }

    @Test
    fun timerScriptTicksUntilItFinishes() {
        var ticks = 0
        // No ticker is set here. onTick counts the ticks and finishes on the third, so 200 ms are
        // enough and no fourth tick is counted.
        val script = object : TimerScript(20) {
            override fun onTick(e: Event) {
                if (++ticks == 3) finish()
            }
        }.named("timer")
        script.start()
        advance(200)
        assertEquals(3, ticks)
        assertEquals(listOf("timer"), finished)
    }

    @Test
    fun cancelStopsTheScriptAndFinishesItOnce() {
        val script = DurationScript(100).named("duration")
        script.ticker = ticker
        script.start()
        advance(50)
        script.cancel()
        // The second cancel() must not notify again, so finished holds one entry.
        script.cancel()
        advance(200)
        assertEquals(listOf("duration"), finished)
        assertTrue(script.isCancelled)
        // Cancelling still fires onFinishSignal, but marks the script cancelled, not complete.
        assertFalse(script.isComplete)
    }

    @Test
    fun pausedScriptDoesNotAdvance() {
        val script = DurationScript(100).named("duration")
        script.ticker = ticker
        script.start()
        // Paused right after start, 300 ms pass without finishing. After resuming, 120 ms finish a
        // duration of 100, so paused time is not counted.
        script.isPlay = false
        advance(300)
        assertEquals(emptyList<String>(), finished)
        script.isPlay = true
        advance(120)
        assertEquals(listOf("duration"), finished)
    }
}
