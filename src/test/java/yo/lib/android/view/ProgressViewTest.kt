/*
 * Tests ProgressView's text, its cancel button and the onCancel event. A click on the button must
 * fire an added listener once, and setCancelable(false) must hide the button with GONE.
 */
package yo.lib.android.view

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import resources.R
import rs.lib.mp.event.EventListener

@RunWith(RobolectricTestRunner::class)
class ProgressViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = ProgressView(activity)
    /**
     * Looked up once in the view's own layout, through the resources package's R.
     */
    private val cancelButton: Button = view.findViewById(R.id.cancel_button)

    @Test
    fun showsTextAndCancels() {
        view.setText("Loading landscape")
        var cancels = 0
        view.onCancel.add(EventListener { cancels++ })

        assertEquals("Loading landscape", view.findViewById<TextView>(R.id.progress_text).text.toString())
        assertEquals("Cancel", cancelButton.text.toString())
        // One click must dispatch onCancel exactly once.
        cancelButton.performClick()
        assertEquals(1, cancels)
    }

    @Test
    fun notCancelableHidesTheButton() {
        view.setCancelable(false)
        assertEquals(View.GONE, cancelButton.visibility)
    }
}
