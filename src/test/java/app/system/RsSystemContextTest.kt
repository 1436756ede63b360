/*
 * Checks that after TestSystem.start, the RsSystemContext singleton is bound to the main looper
 * and to the main-thread dispatcher, reports the test thread as main, and gives preferences that
 * keep a committed value.
 */
package app.system

import testing.TestSystem
import android.os.Looper
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RsSystemContextTest {
    @Test
    fun initializeGivesHandlerControllerAndPreferences() {
        TestSystem.start()
        val context = RsSystemContext.get()
        assertSame(Looper.getMainLooper(), context.handler.looper)
        assertSame(context.dispatcher, ThreadHub.getMainThread())
        assertTrue(context.isMainThread())
        // Passes only if the context accepts the test thread as its own.
        context.checkThread()
        context.preferences.edit().putString("key", "value").commit()
        assertEquals("value", context.preferences.getString("key", null))
    }
}
