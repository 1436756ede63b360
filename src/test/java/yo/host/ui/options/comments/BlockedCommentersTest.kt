/*
 * Tests BlockedCommentersActivity against the local server. One test blocks two authors through a
 * CommentsViewModel, then follows the Advanced screen's blocked accounts row into the list. The
 * other opens the banned mode directly, then points the app at a stopped server to see the error
 * toast. names builds the activity from a given intent and waits for its adapter before reading
 * the items.
 */
package yo.host.ui.options.comments

import android.content.Intent
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import testing.ScreenTest
import ui.comments.viewmodel.CommentsViewModel
import yo.host.ui.options.AdvancedActivity
import yo.lib.mp.model.options.DebugOptions
import z9.CommentersListArgs

/**
 * Settings' commenters lists, against the local server's comments routes.
 */
@RunWith(RobolectricTestRunner::class)
class BlockedCommentersTest : ScreenTest() {
    /**
     * Waits because the adapter is set only once the list has loaded. The adapter's item objects
     * are returned and compared with the expected names.
     */
    private fun names(intent: Intent): List<Any> {
        val list = Robolectric.buildActivity(BlockedCommentersActivity::class.java, intent).setup().get().findViewById<ListView>(android.R.id.list)
        runUntil { list.adapter != null }
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }
    }

    @Test
    fun blockedAccountsListsTheAuthorsBlockedInTheCard() {
        loadModel()
        val store = ViewModelStore()
        // A view model outside any activity, kept in its own store so clear() can end it once the
        // blocks are done.
        val card = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[CommentsViewModel::class.java]
        card.open("http://landscape.weather-app.example/l/101")
        runUntil { !card.isLoading.value }
        for (name in listOf("Pavel", "Olga")) {
            var blocked = false
            // Each block waits for its callback before the next starts, and the expected list
            // keeps that blocking order.
            card.blockUser(card.comments.value.first { it.author.name == name }) { blocked = it }
            runUntil { blocked }
        }
        store.clear()

        val advanced = start(AdvancedActivity::class.java)
        val settings = advanced.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        settings.findPreference<Preference>("blocked_accounts")!!.performClick()
        assertEquals(listOf("Pavel", "Olga"), names(shadowOf(advanced).nextStartedActivity))
    }

    @Test
    fun theBannedModeListsTheBannedAndAFailedRequestShowsTheError() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BlockedCommentersActivity::class.java)
            .putExtra(CommentersListArgs.EXTRA_MODE, CommentersListArgs.MODE_BANNED)
        assertEquals(listOf("Spammer"), names(intent))

        // Starting and stopping a fresh server gives a URL where nothing answers, so the list
        // request fails.
        DebugOptions.setServerUrl(LocalServer().run { start(); stop(); url })
        Robolectric.buildActivity(BlockedCommentersActivity::class.java, intent).setup()
        runUntil { ShadowToast.getTextOfLatestToast() == "Error" }
    }
}
