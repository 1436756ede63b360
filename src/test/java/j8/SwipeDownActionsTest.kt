/*
 * Constructing SwipeDownCompleteAction and SwipeDownCancelledAction sets their two tutorial flags
 * in GeneralOptions. The main looper is then drained, so tasks left on it run inside the test.
 */
package j8

import testing.TestSystem
import android.os.Looper
import app.system.RsSystemContext
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class SwipeDownActionsTest {
    @Test
    fun actionsSetTheTutorialFlags() {
        TestSystem.start()
        SwipeDownCompleteAction()
        SwipeDownCancelledAction()
        assertTrue(GeneralOptions.isTutorialSwipeDownComplete)
        assertTrue(GeneralOptions.isTutorialSwipeDownCancelled)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
