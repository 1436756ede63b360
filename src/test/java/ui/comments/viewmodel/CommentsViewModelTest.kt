/*
 * Exercises CommentsViewModel against the local server, with a ViewModelStore acting as the card's
 * owner, so clearing it ends one card before the next is opened. Each test opens the model and
 * lets TestSystem.runUntil idle the main looper until a flag (isLoading, isSending) drops or a
 * callback fires. It then checks the list, the callbacks onReply, onStateChange and onError, and
 * the repository's commenter state. The list comes newest first: a first page of ten out of twelve
 * comments holds c12 down to c3.
 */
package ui.comments.viewmodel

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import common.RequestState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import testing.LocalServerTest
import yo.lib.mp.model.options.DebugOptions
import testing.TestSystem.runUntil

/**
 * The comments view model as a landscape card drives it, against the local server's comments
 * routes (landscape 101 has twelve comments, c1 oldest; a page is ten).
 */
@RunWith(RobolectricTestRunner::class)
class CommentsViewModelTest : LocalServerTest() {
    /**
     * Owner of every view model the tests create; a provider on it hands back the same instance
     * until clear() is called.
     */
    private val store = ViewModelStore()

    @After
    fun closeCard() {
        // Clearing after each test ends the view model, so the next test builds a fresh one.
        store.clear()
    }

    /** The card's view model, opened on landscape 101 with its first page loaded. */
    private fun openCard(): CommentsViewModel {
        // NewInstanceFactory builds the model through its no-argument constructor.
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[CommentsViewModel::class.java]
        viewModel.open(LANDSCAPE)
        // open returns before the server answers; isLoading going false is the sign that the first
        // page is in.
        runUntil { !viewModel.isLoading.value }
        return viewModel
    }

    @Test
    fun openingLoadsTheFirstPageAndLoadMoreAppendsTheNext() {
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[CommentsViewModel::class.java]
        val loading = ArrayList<Boolean>()
        // Added before open so it records every change of isLoading: true and false for the first
        // page, then true and false for loadMore, four values in all.
        viewModel.isLoading.add { loading.add(it) }
        viewModel.open(LANDSCAPE)
        // open does not wait for the server, so the list is still empty here.
        assertTrue(viewModel.comments.value.isEmpty())
        runUntil { !viewModel.isLoading.value }
        assertEquals((12 downTo 3).map { "c$it" }, viewModel.comments.value.map { it.id })
        assertEquals("Olga", viewModel.comments.value[0].author.name)

        val results = ArrayList<RequestState>()
        viewModel.loadMore { results.add(it.state) }
        // loadMore raises isLoading at once, before any answer arrives.
        assertTrue(viewModel.isLoading.value)
        runUntil { !viewModel.isLoading.value }
        assertEquals((12 downTo 1).map { "c$it" }, viewModel.comments.value.map { it.id })
        // Once the second page (c2, c1) is appended, index 10 holds c2, which the server data mark
        // as a reply to c1.
        assertEquals("c1", viewModel.comments.value[10].parentId)
        // The loadMore callback is called twice, first with LOADING when the request starts and
        // then with SUCCESS.
        assertEquals(listOf(RequestState.LOADING, RequestState.SUCCESS), results)
        assertEquals(listOf(true, false, true, false), loading)
    }

    @Test
    fun aCommentIsInTheListAfterTheReloadAndAReplyGoesUnderTheCommentersName() {
        val viewModel = openCard()
        // commenterName is the name the repository uses when the server has none for this install.
        viewModel.repository.commenterName = "Kate"
        val names = ArrayList<String>()
        viewModel.onReply = { names.add(it) }
        val states = ArrayList<RequestState>()
        viewModel.onStateChange = { states.add(it) }

        viewModel.sendComment("First time here")
        // sendComment is followed through onStateChange, so the wait is on the last reported
        // state.
        runUntil { states.lastOrNull() == RequestState.SUCCESS }
        // the server knows this install as "anonymous": the stored name
        assertEquals(listOf("Kate"), names)
        assertEquals("First time here", viewModel.comments.value[0].text)
        assertEquals("Kate", viewModel.comments.value[0].author.name)
        assertFalse(viewModel.isLoading.value)

        // now the server has a name for the commenter, and it wins over the stored one
        viewModel.repository.commenterName = "Someone else"
        val parent = viewModel.comments.value.first { it.author.name == "Pavel" }
        // The reply targets an existing comment; afterwards the newest comment carries that
        // comment's id as its parentId.
        viewModel.sendReply("Thanks, Pavel", parent)
        // isSending is already true when sendReply returns.
        assertTrue(viewModel.isSending.value)
        runUntil { !viewModel.isSending.value }
        // onReply gets the first name again: the server now holds it for the commenter, so the
        // changed stored name is not used.
        assertEquals(listOf("Kate", "Kate"), names)
        assertEquals(parent.id, viewModel.comments.value[0].parentId)
        assertEquals("Kate", viewModel.comments.value[0].author.name)

        // the server kept both: a card opened again shows them
        store.clear()
        // With the old model cleared, openCard builds a new one, and its two newest comments are
        // the reply and then the first comment.
        assertEquals(listOf("Thanks, Pavel", "First time here"), openCard().comments.value.take(2).map { it.text })
    }

    @Test
    fun blockingAUserHidesTheirCommentsFromTheNextLoad() {
        val viewModel = openCard()
        val pavel = viewModel.comments.value.first { it.author.name == "Pavel" }
        var result: Boolean? = null
        viewModel.blockUser(pavel) { result = it }
        // result stays null until blockUser's callback runs.
        runUntil { result != null }
        assertEquals(true, result)
        assertFalse(viewModel.isLoading.value)

        viewModel.loadComments()
        runUntil { !viewModel.isLoading.value }
        // The reload leaves out every comment by the blocked author, seven of the twelve
        // remaining, all within one page of ten.
        assertEquals(listOf("c12", "c10", "c8", "c7", "c5", "c3", "c1"), viewModel.comments.value.map { it.id })
    }

    @Test
    fun withTheServerDownEachActionClearsItsFlagsResetsAndReportsOnce() {
        val viewModel = openCard()
        viewModel.onReply = {}
        val errors = ArrayList<String>()
        viewModel.onError = { errors.add(it.text) }
        val states = ArrayList<RequestState>()
        viewModel.onStateChange = { states.add(it) }
        // A server that is started and stopped at once leaves a URL that no longer answers, so
        // every request sent to it fails.
        val down = LocalServer().run {
            start()
            stop()
            url
        }
        val comment = viewModel.comments.value[0]
        val actions = listOf<() -> Unit>(
            { viewModel.loadComments() },
            { viewModel.loadMore {} },
            { viewModel.sendComment("Hello?") },
            { viewModel.sendReply("Hello?", comment) },
            { viewModel.blockUser(comment) {} }
        )
        // Each round sends a comment while the live server is set, so the repository holds
        // commenterInfo again, then switches to the dead URL and runs one action.
        for ((i, action) in actions.withIndex()) {
            // the commenter is loaded while the server is up
            DebugOptions.setServerUrl(server.url)
            viewModel.sendComment("Still here $i")
            runUntil { states.lastOrNull() == RequestState.SUCCESS }
            assertNotNull(viewModel.repository.commenterInfo)

            DebugOptions.setServerUrl(down)
            action()
            // The errors list grows by one per action: after action i it holds i + 1 entries.
            runUntil { errors.size == i + 1 }
            // Extra idling gives a second report time to arrive, so the size check below would
            // catch a duplicate.
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            assertEquals(List(i + 1) { "Error" }, errors)
            assertFalse(viewModel.isLoading.value)
            assertFalse(viewModel.isSending.value)
            // A failed action also drops the loaded commenter, which is why each round starts by
            // loading it again.
            assertNull(viewModel.repository.commenterInfo)
        }
    }

    private companion object {
        const val LANDSCAPE = "http://landscape.weather-app.example/l/101"
    }
}
