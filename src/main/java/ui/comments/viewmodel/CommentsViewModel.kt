package ui.comments.viewmodel

import androidx.lifecycle.ViewModel
import common.Message
import common.RequestState
import common.Resource
import data.CommentsRepository
import data.LoadCommentsTask
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.CommenterInfo
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.task.CompletableTask
import x6.Localization

/**
 * The comments of one landscape, as its card shows them: the thread a page at a time, a comment
 * or a reply posted under the commenter's name, a comment's author blocked. Requests run on the
 * IO dispatcher, state changes on the main thread; a failure reaches [onError] once.
 */
class CommentsViewModel : ViewModel() {
    val repository = CommentsRepository()

    /**
     * The id of the landscape whose comments these are.
     */
    var threadId = ""
        private set

    val isLoading = ObservableValue(false)

    /**
     * A reply is on its way.
     */
    val isSending = ObservableValue(false)

    /**
     * The last comment sent did not reach the server.
     */
    val hasError = ObservableValue(false)

    /**
     * The pages loaded so far, newest first.
     */
    val comments = ObservableValue<List<Comment>>(emptyList())

    var onError: ((Message) -> Unit)? = null

    /**
     * Gets the name a comment or reply goes under once the commenter is loaded, before it is
     * posted. Posting needs it.
     */
    var onReply: ((String) -> Unit)? = null

    /**
     * Follows the comment being sent.
     */
    var onStateChange: ((RequestState) -> Unit)? = null

    /**
     * SupervisorJob, so one failed request does not cancel the others; Main, so state changes
     * happen on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The card's callback for the block in progress.
     */
    private var onBlockResult: ((Boolean) -> Unit)? = null

    /**
     * Shows the comments of the landscape [threadId], from its first page.
     */
    fun open(threadId: String) {
        this.threadId = threadId
        // Cleared first, so the previous landscape's comments do not show while the new ones load.
        comments.value = emptyList()
        loadComments()
    }

    /**
     * Loads the first page again; it replaces the list.
     */
    fun loadComments() {
        isLoading.value = true
        scope.launch(CommentErrorHandler(CoroutineExceptionHandler, this)) {
            reload()
        }
    }

    /**
     * The first page, or null when it could not be loaded.
     */
    fun setComments(result: List<Comment>?) {
        isLoading.value = false
        if (result == null) {
            fail()
            return
        }
        comments.value = result
    }

    /**
     * Appends the page after the last comment; [onResult] follows it.
     */
    fun loadMore(onResult: (Resource<List<Comment>>) -> Unit) {
        // An empty list has nothing to page after: no load starts and onResult is never called.
        val last = comments.value.lastOrNull() ?: return
        isLoading.value = true
        scope.launch(LoadCommentsErrorHandler(CoroutineExceptionHandler, this, onResult), block = LoadMoreFn(onResult, this, last))
    }

    /**
     * A further page, or null when it could not be loaded.
     */
    fun applyCommentsResult(comments: List<Comment>?, callback: (Resource<List<Comment>>) -> Unit) {
        isLoading.value = false
        if (comments == null) {
            fail()
            callback(Resource.error())
            return
        }
        // Appended after the pages already shown: 20 loaded plus a page of 10 gives 30.
        this.comments.value = this.comments.value + comments
        callback(Resource.success(comments))
    }

    /**
     * Posts a comment to the thread, then loads the first page again, which shows it.
     */
    fun sendComment(text: String) {
        isLoading.value = true
        // Cleared at each send, so it marks only the latest one.
        hasError.value = false
        onStateChange?.invoke(RequestState.LOADING)
        // Posting waits for the commenter; if it cannot be loaded, nothing is sent.
        withCommenter {
            scope.launch(SendCommentErrorHandler(CoroutineExceptionHandler, this)) {
                withContext(Dispatchers.IO, SendCommentResponseFn(this@CommentsViewModel, text))
                // The list shows the new comment only after this reload, and SUCCESS waits for it.
                reload()
                onStateChange?.invoke(RequestState.SUCCESS)
            }
        }
    }

    /**
     * Posts a reply to [comment], then loads the first page again, which shows it.
     */
    fun sendReply(text: String, comment: Comment) {
        isLoading.value = true
        isSending.value = true
        withCommenter {
            scope.launch(SendReplyFailureHandler(CoroutineExceptionHandler, this)) {
                withContext(Dispatchers.IO, SendReplyResponseFn(this@CommentsViewModel, text, comment))
                reload()
                isSending.value = false
            }
        }
    }

    /**
     * Blocks the author of [comment] for this commenter; [onResult] gets whether the server took
     * it. Their comments are gone from the next load.
     */
    fun blockUser(comment: Comment, onResult: (Boolean) -> Unit) {
        isLoading.value = true
        // Only one block is followed: a second call before the first ends replaces its callback.
        onBlockResult = onResult
        scope.launch(ClearErrorHandler(CoroutineExceptionHandler, this)) {
            clearPending(withContext(Dispatchers.IO, BlockUserResultFn(this@CommentsViewModel, comment)))
        }
    }

    /**
     * Loads the authors this commenter blocked, or with [banned] the commenters banned from
     * commenting, for [onResult]; a failure reaches [onError].
     */
    fun loadCommenters(banned: Boolean, onResult: (List<CommenterInfo>) -> Unit) {
        scope.launch(ErrorNotifier(CoroutineExceptionHandler, this)) {
            onResult(withContext(Dispatchers.IO) { repository.loadCommenters(banned) })
        }
    }

    /**
     * Ends the block in progress; [approved] is the server's answer, null when it failed.
     */
    fun clearPending(approved: Boolean?) {
        isLoading.value = false
        // Taken and cleared before fail(), so a failed block never calls the card back.
        val callback = onBlockResult
        onBlockResult = null
        if (approved == null) {
            fail()
            return
        }
        // The server's answer may be false; the card gets it either way.
        callback?.invoke(approved)
    }

    override fun onCleared() {
        // Cancels the requests still running on this scope.
        scope.cancel()
    }

    /**
     * Loads the commenter, then runs [post]. The load is a task whose end LoadTaskCallback takes:
     * it hands onReply the name, or clears the flags and reports.
     */
    private fun withCommenter(post: () -> Unit) {
        scope.launch(LoadCommenterErrorHandler(CoroutineExceptionHandler, this)) {
            val task = CompletableTask()
            // The listener goes on before start(), so the finish cannot be missed.
            task.onFinishSignal.addOnce(LoadTaskCallback(task, this@CommentsViewModel))
            task.start()
            withContext(Dispatchers.IO, CommenterInfoFn(this@CommentsViewModel))
            // Ending the task runs LoadTaskCallback, which hands the name over before post runs.
            task.done()
            // Without a commenter nothing is posted; LoadTaskCallback has reported it.
            if (repository.commenterInfo != null) post()
        }
    }

    /**
     * Loads the first page and waits until the list has it.
     */
    private suspend fun reload() {
        val task = LoadCommentsTask(repository, threadId)
        // Two listeners on the same finish: the first puts the page in the list, the second
        // resumes the caller, so reload() returns once the list has it.
        task.onFinishSignal.addOnce(LoadCommentsCallback(task, this))
        suspendCoroutine { continuation ->
            task.onFinishSignal.addOnce(ResumeOnEventA(continuation))
            task.start()
        }
    }

    /**
     * A load, the commenter or a block failed: the commenter is loaded again next time.
     */
    private fun fail() {
        repository.reset()
        onError?.invoke(Message(Localization.get("Error"), false))
    }
}
