/*
 * Drives the main activity through a whole sharing round. It selects a picture landscape
 * registered with a local folder and shares it through the share menu. It switches to another
 * landscape and reopens the shared link in a fresh activity to check the selection. Then it opens
 * the link with a comment fragment and checks the card that starts. idleUntil and shownLandscape
 * are the polling and reading helpers the steps share.
 */
package app.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import card.LandscapeCardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import java.io.File

/**
 * A landscape link that the share menu's "Landscape file" sent, opened in the app, selects that
 * landscape; a link to a comment on it opens the landscape's card at that comment.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class LandscapeLinkTest : HomeStart() {
    @get:Rule
    val folder = TemporaryFolder()

    /** Landscape 101 of the landscape server, a photo landscape, here with its files at hand. */
    private val landscapeId = LandscapeServer.resolvePhotoLandscapeUrl("101")

    @Before
    fun setUp() {
        File(folder.root, "photo.jpg").outputStream().use {
            // A 40 by 30 all-blue JPEG named photo.jpg goes into the folder that localPath points
            // to below.
            Bitmap.createBitmap(IntArray(40 * 30) { Color.BLUE }, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val info = LandscapeInfo(landscapeId)
        info.localPath = folder.root.path
        info.manifest = LandscapeManifest().apply { type = "picture"; name = "Lake at dawn" }
        LandscapeInfoCollection.put(info)
    }

    @After
    fun tearDown() {
        LandscapeInfoCollection.remove(landscapeId)
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Up to 400 rounds of main-looper idling with 5 ms sleeps between them, about 2 seconds of
        // sleep, before failing with "timed out". The sleeps give background work time to post its
        // results to the main thread.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    private fun shownLandscape(fragment: MainFragment): String? {
        val host = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost
        // Null while the panel has no landscape yet, so polls can start before the first load.
        return if (host.hasLandscape()) host.landscape.info.id else null
    }

    @Test
    fun sharedLandscapeLinkSelectsItsLandscapeAndACommentLinkOpensTheCard() {
        val first = startMainActivity()
        val fragment = fragmentOf(first)!!
        fragment.win.selectLandscape(landscapeId, false)
        idleUntil { shownLandscape(fragment) == landscapeId }

        // The user shares the landscape as a file link.
        fragment.processPendingShare()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val items = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it) }
        assertEquals(listOf("Screenshot", "Landscape file"), items)
        shadowOf(menu).clickOnItem(1)
        val chooser = shadowOf(first.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("text/plain", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link is the rest of the text line that begins with "Landscape file ".
        val link = text.lines().first { it.startsWith("Landscape file ") }.removePrefix("Landscape file ")

        // Another landscape is shown when the link is opened.
        fragment.win.selectLandscape(NativeLandscapeIds.ID_LANDSCAPE_TOWN, false)
        idleUntil { shownLandscape(fragment) == NativeLandscapeIds.ID_LANDSCAPE_TOWN }
        assertEquals(NativeLandscapeIds.ID_LANDSCAPE_TOWN, fragment.win.getLocationManager().getMainLocation().mainInfo!!.landscape)
        // The first activity is torn down so the link opens in a new one.
        first.pause().stop().destroy()

        val opened = startMainActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val main = fragmentOf(opened)!!
        idleUntil { shownLandscape(main) == landscapeId }
        assertEquals(landscapeId, main.win.getLocationManager().getMainLocation().mainInfo!!.landscape)
        opened.pause().stop().destroy()

        // A link to comment c3 on it opens its card, which shows that comment.
        val withComment = startMainActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$link#commento-c3")))
        val card = shadowOf(withComment.get()).nextStartedActivity
        assertEquals(LandscapeCardActivity::class.java.name, card.component!!.className)
        assertEquals(landscapeId, card.getStringExtra(LandscapeCardFragment.EXTRA_LANDSCAPE_ID))
        assertEquals("c3", card.getStringExtra(LandscapeCardFragment.EXTRA_COMMENT_ID))
        val cardActivity = Robolectric.buildActivity(LandscapeCardActivity::class.java, card).setup().get()
        val comments = cardActivity.findViewById<ListView>(R.id.comments)
        // Comments arrive after the card's setup, so the list is polled until it has rows.
        idleUntil { (comments.adapter?.count ?: 0) > 0 }
        val rows = (0 until comments.adapter.count).map { comments.adapter.getItem(it).toString() }
        val position = rows.indexOf("anonymous: The fog at dawn is perfect.")
        // position > 0 rules out a missing row (-1) and also the first row, so the next check
        // shows the card moving its selection to that comment.
        assertTrue(rows.toString(), position > 0)
        assertEquals(position, comments.selectedItemPosition)
    }
}
