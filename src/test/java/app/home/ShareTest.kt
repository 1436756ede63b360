package app.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import yo.host.YoWindowApplication
import yo.lib.android.view.ProgressView
import java.io.File

/**
 * The menu's Share on the main screen: the user picks "Screenshot" in the share menu, and the app
 * sends a JPEG of the screen with the weather text and the landscape's link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class ShareTest : HomeStart() {
    @Test
    fun screenshotIsSentWithWeatherTextAndLink() {
        val controller = startMainActivity()
        val fragment = fragmentOf(controller)!!
        val landscapeId = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost.landscape.info.id

        // Starts the share flow as if a share were pending.
        fragment.processPendingShare()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Screenshot", menu.listView.adapter.getItem(0))
        shadowOf(menu).clickOnItem(0)

        var chooser: Intent? = null
        // The screenshot is made off the main thread, so this polls up to 400 × 5 ms, about 2 s,
        // idling the main looper each round so posted work runs.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            chooser = shadowOf(controller.get()).nextStartedActivity
            if (chooser != null) break
            Thread.sleep(5)
        }
        // chooser!! throws if no activity started within the polling time.
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val place = fragment.win.getLocationManager().getMainLocation().mainInfo!!.name!!
        assertEquals("YoWindow Weather: $place", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The weather text starts with the place; the link is the landscape's own, as the link
        // stand-in hands back the long link.
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith(place))
        // The link uses the landscape id with the "com.yowindow." prefix removed.
        val shortId = landscapeId.removePrefix("com.yowindow.")
        assertTrue(text, text.endsWith("\nDownload YoWindow Weather http://landscape.weather.example/l/$shortId"))

        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("yo.app.fileprovider", uri.authority)
        val context = controller.get()
        // Same choice of directory as the app: the external cache if there is one, otherwise the
        // internal cache.
        val file = File(context.externalCacheDir ?: context.cacheDir, "yowindow_screenshot.jpg")
        assertTrue(file.exists())
        // The JPEG is the screen: the renderer's frame at the GL view's size.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Only the bounds and type are decoded; no pixels are read.
        context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
        assertEquals("image/jpeg", options.outMimeType)
        assertEquals(fragment.win.renderer.width, options.outWidth)
        assertEquals(fragment.win.renderer.height, options.outHeight)

        // The user closes the chooser without sharing: the screen is no longer busy.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        val root = fragment.requireView() as ViewGroup
        // Only the direct children of the fragment's root are searched for a ProgressView.
        assertFalse((0 until root.childCount).any { root.getChildAt(it) is ProgressView })
    }

    @Test
    fun cancelledShareLetsTheNextOneStart() {
        val fragment = fragmentOf(startMainActivity())!!
        fragment.processPendingShare()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        // The latest dialog is now the progress one, shown after Screenshot was picked.
        progress.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        fragment.processPendingShare()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The new menu is a fresh dialog, so the cancel did not leave the share stuck as busy.
        assertNotSame(progress, menu)
        assertEquals("Screenshot", menu.listView.adapter.getItem(0))
    }
}
