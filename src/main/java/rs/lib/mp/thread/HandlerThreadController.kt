/*
 * Runs lambdas on an Android Handler's thread and owns the Deferrer for that thread. Each posted
 * lambda is wrapped in a Runnable and stored in pendingRunnables, keyed by the lambda. That map is
 * how cancelLambda and postDelayed find the Handler callback to remove. runOrPost runs the lambda
 * inline when already on the controller's thread and posts it otherwise.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import core.Log
import core.MpRunnable
import rs.lib.mp.event.EventStream
import java.util.concurrent.ConcurrentHashMap

class HandlerThreadController(private val handler: Handler) : ThreadControllerBase() {

    /**
     * Uses a concurrent map because lambdas may be posted from other threads while the handler
     * thread removes entries.
     */
    private val pendingRunnables: MutableMap<()->Unit, Runnable> = ConcurrentHashMap()
    private val deferrer: Deferrer = Deferrer(this)

    override fun getDeferrer(): Deferrer {
        return deferrer
    }

    override fun postLambda(lambda: () -> Unit) {

        val r: Runnable = Runnable{
            lambda()
            pendingRunnables.remove(lambda)
        }
        pendingRunnables.put(lambda, r)
        handler.post(r)
    }

    override fun runOrPost(lambda: () -> Unit) {
        if (isCurrentThread()) {
            lambda()
        } else {
            postLambda(lambda)
        }
    }

    override fun cancelLambda(lambda: () -> Unit) {
        val r = pendingRunnables.remove(lambda) ?: return
        handler.removeCallbacks(r)

    }

    override fun stop() {

    }

    /**
     * Posting the same lambda again drops its earlier pending run, so only the latest delay
     * counts.
     */
    override fun postDelayed(lambda: () -> Unit, delay: Long) {
        val current: Runnable? = pendingRunnables.get(lambda)
        if (current != null) {
            Log.i("same lambda, removed current runnable")
            handler.removeCallbacks(current)
        }

        val myR: Runnable = Runnable{
            pendingRunnables.remove(lambda)
            lambda()
        }

        pendingRunnables.put(lambda, myR)
        handler.postDelayed(myR, delay)

    }

    override fun postRunnable(runnable: MpRunnable) {
        // Not added to pendingRunnables, so these runs cannot be cancelled.
        val r: Runnable = Runnable{
            runnable.run()
        }
        handler.post(r)
    }

    /**
     * Runs the deferred calls now, when called on this thread; from another thread they are posted.
     */
    fun flush() {
        deferrer.scheduleFlush()
    }

    override val events: EventStream<Any>?
        get() = null

    override fun dispose() {
        ControllerRegistry.unregister(Looper.getMainLooper().getThread())
    }
}
