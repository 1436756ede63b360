/*
 * Batches lambdas queued on one controller thread and runs them together in a single posted flush.
 * enqueue adds a call and posts flushTask only when no flush is pending or running. flush then
 * drains in rounds until the queue stays empty, so calls enqueued while a round runs land in the
 * next round. remove cancels a call by reference, both from the waiting queue and from the round
 * now being drained.
 */
package rs.lib.mp.thread

import core.CrashReporter
import core.Log

class Deferrer(private val threadController: ThreadController) {


    private var flushing = false
    private fun flush() {
        flushing = true


        var n = 0
        while (myQueue.size != 0) {
            n++

            drainQueue()

            // Caps the loop, which stops after the 121st round even if calls keep arriving.
            if (n > 120) {
                break
            }
        }


        flushing = false

        if (myQueue.size != 0) {
            CrashReporter
                .report(IllegalStateException("Deferrer.apply(), myQueue is not empty in the end, myQueue.length=" + myQueue.size))
            drainQueue()
            Log.i("after fix, myQueue.length=" + myQueue.size)
        }

        if (n > 120) {
            CrashReporter
                .report(IllegalStateException("Deferrer.apply(), too many steps, program is unstable, n=$n"))
        } else if (n > 5) {
            CrashReporter
                .report(IllegalStateException("Deferrer.apply(), many steps, be careful, n=$n"))
        }
    }

    private var myQueue = mutableListOf<DeferredCall>()

    private var cleared = false
    /**
     * scheduled is cleared before flushing, so an enqueue made after the flush ends posts a new
     * flush.
     */
    private val flushTask = {
        scheduled = false
        flush()
    }
    private var scheduled = false

    /**
     * Queues the lambda and posts a flush unless one is already scheduled or running.
     */
    fun enqueue(runnable: () -> Unit, name: String) {
        threadController.checkThread()
        val task = DeferredCall(runnable, name)

        myQueue.add(task)

        if (scheduled || flushing) return
        scheduled = true
        threadController.postLambda(flushTask)
    }

    fun scheduleFlush() {
        threadController.runOrPost { flushTask() }
    }

    fun remove(lambda: () -> Unit) {
        threadController.checkThread()
        if (cleared) return

        // A call in the round being drained is only flagged, not taken out of the list, so
        // drainQueue skips it.
        for (call in myPendingQueue) {
            if (lambda === call.body) {
                call.isDone = true
                break
            }
        }

        val index = myQueue.indexOfFirst { lambda === it.body }
        if (index == -1) return
        myQueue.removeAt(index)
    }

    private var myPendingQueue = mutableListOf<DeferredCall>()

    fun post(lambda: () -> Unit) {
        threadController.postLambda(lambda)
    }

    fun dispose() {
        cleared = true
        myQueue.clear()
    }

    private fun drainQueue() {
        // method is called in a loop, so lambdas can be added to myQueue here
        val localQueue = myQueue

        myQueue = mutableListOf()
        myPendingQueue = localQueue

        for (call in localQueue) {
            if (call.isDone) continue
            call.body()
        }

        myPendingQueue = mutableListOf()
    }

    companion object


}
