/*
 * Checks that a surprise picked in the dialog, which the menu's surprise button opens, starts on
 * the window's landscape thread only after the main looper runs. A listener on the surprise
 * controller's onStart asserts the thread and records each started id, so the order matters:
 * listener added, menu opened, dialog item clicked, looper idled, ids checked. findButton walks
 * the window's view tree to find the menu button by its text.
 */
package app.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import start.AppStart
import testing.NoWallpaperManager
import yo.app.R
import yo.host.YoWindowApplication

/**
 * The surprise button of the main menu opens the surprise dialog; the surprise chosen there
 * starts in the window's landscape, on the landscape's thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, shadows = [NoWallpaperManager::class])
class SurpriseMenuTest : AppStart() {
    @Test
    fun chosenSurpriseStartsOnTheLandscapeThread() {
        val win = fragmentOf(startMainActivity())!!.win
        val started = ArrayList<String>()
        val surprises = win.getLandscapeView().getLandscape().getSurpriseController()
        // The thread assertion runs inside the callback, so a start on any other thread fails the
        // test at that point.
        surprises.onStart.add { id: String ->
            assertTrue(win.getThreadController().isCurrentThread())
            started.add(id)
        }

        findButton(win.container, "Menu")!!.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.surprise).performClick()
        // The surprise button closes the menu popup before the dialog shows.
        assertTrue(!popup.isShowing)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<ListView>(R.id.list)
        val titles = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title }
        // The message shows all titles when Football or Fiesta is missing.
        assertTrue(titles.toString(), titles.containsAll(listOf("Football", "Fiesta")))

        val fiesta = titles.indexOf("Fiesta")
        list.performItemClick(list.adapter.getView(fiesta, null, list), fiesta, list.adapter.getItemId(fiesta))
        assertTrue(!dialog.isShowing)
        // Posted to the landscape's thread, so not started yet.
        assertNull(surprises.current)
        // Idling the main looper runs the posted start, after which the listener has recorded the
        // id.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("fiesta"), started)
        assertEquals("fiesta", surprises.current)
    }

    /**
     * Depth-first search in child order; returns the first Button whose text equals text, or null
     * when none matches.
     */
    private fun findButton(view: View, text: String): Button? {
        if (view is Button && view.text == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findButton(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }
}
