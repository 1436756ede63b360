package rs.lib.mp.thread

import core.MpRunnable
import kotlinx.coroutines.CoroutineDispatcher
import rs.lib.mp.event.EventStream

/**
 * Runs work on one thread, at once, later or once per frame through its [Deferrer].
 */
interface ThreadController {
    val dispatcher: CoroutineDispatcher
    val backgroundDispatcher: CoroutineDispatcher
    /**
     * May be null, so check it before listening.
     */
    val events: EventStream<Any>?

    fun getDeferrer(): Deferrer

    fun postLambda(lambda: () -> Unit)

    /**
     * Shorthand for postLambda. The overload is picked by argument type, next to post(MpRunnable).
     */
    fun post(lambda: () -> Unit) = postLambda(lambda)

    fun post(runnable: MpRunnable) = postRunnable(runnable)

    fun postRunnable(runnable: MpRunnable)

    fun postDelayed(lambda: () -> Unit, delay: Long)

    /**
     * Runs the lambda at once on this controller's thread, else posts it there.
     */
    fun runOrPost(lambda: () -> Unit)

    fun cancelLambda(lambda: () -> Unit)

    /**
     * Throws when called from another thread than this controller's.
     */
    fun checkThread()

    fun isCurrentThread(): Boolean

    fun isDisposed(): Boolean

    fun markDisposed(value: Boolean)

    fun stop()

    fun dispose()
}
