package yo.host.ui.landscape

import android.app.Activity
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ScreenTest
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeServer

/**
 * The landscape screens, each started from the intent the app sends; the showcase comes from the
 * local server (groups Featured, Mountains and Cities).
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeScreensTest : ScreenTest() {
    private fun labels(list: ListView): List<String> = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }

    @Test
    fun organizerListsTheLandscapesByGroupAndReturnsThePickedOne() {
        loadModel()
        val activity = start(LandscapeOrganizerActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        runUntil { labels(list).contains("Cities") }
        val headers = labels(list).filterIndexed { i, _ -> !list.adapter.isEnabled(i) }
        assertEquals(listOf("Native", "Featured", "Mountains", "Cities"), headers)
        val featured = labels(list).indexOf("Featured")
        assertEquals(listOf("    101", "    102"), labels(list).subList(featured + 1, featured + 3))
        assertTrue(labels(list).contains("    Town"))

        shadowOf(list).performItemClick(featured + 1)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(LandscapeServer.resolvePhotoLandscapeUrl("101"), shadowOf(activity).resultIntent.getStringExtra("landscapeId"))

        val other = start(LandscapeOrganizerActivity::class.java)
        other.onBackPressedDispatcher.onBackPressed()
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }
}
