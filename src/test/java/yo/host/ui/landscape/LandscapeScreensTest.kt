/*
 * Starts the landscape organizer and the landscape card screens through ScreenTest after the model
 * load, then reads their views. ListView rows are read as the adapter items' toString, so group
 * headers and indented landscape names are matched as text. Headers are the rows the adapter marks
 * as disabled. The card runs once as a full activity and once as a floating dialog, each started
 * from an intent carrying the landscapeId extra.
 */
package yo.host.ui.landscape

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import eb.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ScreenTest
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.host.ui.landscape.card.LandscapeCardDialogActivity
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The landscape screens, each started from the intent the app sends; the showcase (groups Featured,
 * Mountains and Cities) and the comments (two on landscape 102) come from the local server.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeScreensTest : ScreenTest() {
    /**
     * A list with no adapter reads as empty, so a wait can begin before the adapter is set.
     */
    private fun labels(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }

    @Test
    fun organizerListsTheLandscapesByGroupAndReturnsThePickedOne() {
        loadModel()
        val activity = start(LandscapeOrganizerActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        // The showcase arrives from the local server after the screen starts; the wait ends when
        // the Cities header is listed.
        runUntil { labels(list).contains("Cities") }
        val headers = labels(list).filterIndexed { i, _ -> !list.adapter.isEnabled(i) }
        assertEquals(listOf("Native", "Featured", "Mountains", "Cities"), headers)
        val featured = labels(list).indexOf("Featured")
        // Landscape rows are indented by four spaces under their header; the two rows after
        // Featured are 101 and 102.
        assertEquals(listOf("    101", "    102"), labels(list).subList(featured + 1, featured + 3))
        assertTrue(labels(list).contains("    Town"))

        // Clicking the first row after Featured picks landscape 101: the organizer finishes with
        // RESULT_OK, and the photo landscape URL for 101 is in selectedLandscapeId.
        shadowOf(list).performItemClick(featured + 1)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(LandscapeServer.resolvePhotoLandscapeUrl("101"), shadowOf(activity).resultIntent.getStringExtra("selectedLandscapeId"))

        val other = start(LandscapeOrganizerActivity::class.java)
        // Going back without a pick finishes this second organizer with RESULT_CANCELED.
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }

    /**
     * Both card types get the landscape from the landscapeId extra of an intent aimed at their own
     * class.
     */
    private fun card(type: Class<out BaseActivity<*>>, landscapeId: String): BaseActivity<*> =
        start(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("landscapeId", landscapeId))

    @Test
    fun aLandscapeCardShowsItsCommentsAsAnActivityAndAsADialogAndSendsOne() {
        loadModel()
        val harbour = card(LandscapeCardActivity::class.java, LandscapeServer.resolvePhotoLandscapeUrl("102"))
        assertEquals("102", harbour.findViewById<TextView>(R.id.landscape_name).text)
        val list = harbour.findViewById<ListView>(R.id.comments)
        runUntil { labels(list).size == 2 }
        // Each row reads as author, colon, text, in the order the list shows them.
        assertEquals(listOf("Pavel: Listen to the gulls.", "Olga: The harbour at night is the best."), labels(list))

        harbour.findViewById<EditText>(R.id.comment_text).setText("Lovely boats")
        harbour.findViewById<Button>(R.id.send_button).performClick()
        runUntil { labels(list).size == 3 }
        // The sent comment becomes the first row; only its text is checked, not the author part.
        assertTrue(labels(list)[0].endsWith(": Lovely boats"))

        val town = card(LandscapeCardDialogActivity::class.java, NativeLandscapeIds.ID_LANDSCAPE_TOWN)
        assertEquals("Town", town.findViewById<TextView>(R.id.landscape_name).text)
        // The dialog variant runs in a floating window.
        assertTrue(town.window.isFloating)
        // A native landscape's card shows an empty comments list.
        assertEquals(0, town.findViewById<ListView>(R.id.comments).adapter.count)
    }
}
