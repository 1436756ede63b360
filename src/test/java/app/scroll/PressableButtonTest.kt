/*
 * Exercises PressableButton on a stage, with pointer events sent through
 * Stage.dispatchPointerEvent. The button shows its pressed state through the shared AlphaSkin, and
 * each action it fires is counted in actions. button() builds the button, adds it and lays it out
 * before any pointer is sent, and the tests rely on its 19.2-square bounds at the stage origin. A
 * press fires only on a release inside the button that was not dragged too far first.
 */
package app.scroll

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import core.ThreadHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Stage
import text.TextField
import w6.AlphaSkin

@RunWith(RobolectricTestRunner::class)
class PressableButtonTest {
    private lateinit var stage: Stage
    private val skin = AlphaSkin()
    /**
     * Counts onAction calls. JUnit makes a new instance for each test, so the count starts at zero
     * every time.
     */
    private var actions = 0

    @Before
    fun setUp() {
        TestSystem.start()
        stage = Stage(MpPixiRenderer(ThreadHub.getMainThread()))
    }

    /** The main thread's controller outlives the test: leave no flush of its deferrer pending. */
    @After
    fun tearDown() = shadowOf(Looper.getMainLooper()).idle()

    /** A button with the text "OK", 19.2 x 19.2, laid out at the stage's corner. */
    private fun button(): PressableButton {
        val button = PressableButton(TextField().apply { setText("OK") })
        button.setUpState(skin)
        button.onAction.add { actions++ }
        stage.addChild(button)
        shadowOf(Looper.getMainLooper()).idle()
        return button
    }

    private fun pointer(type: String, x: Float, y: Float) = stage.dispatchPointerEvent(PointerEvent(type, x, y))

    @Test
    fun pressAndReleaseInsideFiresAndShowsThePressedStateWhileHeld() {
        val button = button()
        pointer(PointerEvent.DOWN, 5f, 5f)
        assertTrue(button.isPressed)
        assertTrue(skin.isDown)
        assertEquals(0, actions)
        pointer(PointerEvent.UP, 7f, 5f)
        assertFalse(button.isPressed)
        assertFalse(skin.isDown)
        assertEquals(1, actions)
    }

    @Test
    fun releaseOutsideOrDragPastTheSlopDoesNotFire() {
        val button = button()
        pointer(PointerEvent.DOWN, 5f, 5f)
        // A release at x 100 falls outside the 19.2-wide button, so no action fires.
        pointer(PointerEvent.UP, 100f, 5f)
        pointer(PointerEvent.DOWN, 5f, 5f)
        // A move of 12 px from the press point cancels the press, so the release inside the button
        // that follows still fires nothing.
        pointer(PointerEvent.MOVE, 5f, 17f)
        assertFalse(button.isPressed)
        pointer(PointerEvent.UP, 5f, 5f)
        assertEquals(0, actions)
    }
}
