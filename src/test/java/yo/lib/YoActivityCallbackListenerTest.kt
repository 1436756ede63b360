package yo.lib

import android.os.Looper
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class YoActivityCallbackListenerTest {
    @Test
    fun firesWhenOwnerIsStartedAndVisible() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        // The listener watches the activity's own lifecycle.
        val listener = YoActivityCallbackListener(activity.lifecycle)
        activity.lifecycle.addObserver(listener)
        var count = 0
        listener.dispatcher.add(EventListener<Any?> { count++ })

        // Visible but only created: nothing yet; the start fires.
        listener.setVisible(true)
        assertEquals(0, count)
        // The start fires once, because the listener was already visible.
        controller.start().resume()
        assertEquals(1, count)

        // Becoming visible again while started fires; staying visible does not.
        listener.setVisible(false)
        listener.setVisible(true)
        listener.setVisible(true)
        assertEquals(2, count)

        // Stop and start again while visible fires; destroy drops every listener.
        controller.pause().stop().start()
        assertEquals(3, count)
        // After destroy, a dispatch reaches no listener.
        controller.stop().destroy()
        listener.dispatcher.dispatch()
        assertEquals(3, count)
        // Runs whatever is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
