/*
 * Merges repeated requests to run a validate callback into one deferred call on a controller's
 * Deferrer. schedule() queues the body once, and later schedule() calls do nothing until that body
 * runs or is unscheduled. The idle flag is only changed inside runOrPost lambdas, so it is read
 * and written on the controller's thread.
 */
package rs.lib.mp.thread

import core.MpRunnable
import core.ThreadHub

class ControllerTask (validate: MpRunnable, private val taskName: String, threadController: ThreadController?) {

    constructor(validate: MpRunnable, name: String) : this(validate, name, null)

    private var controller: ThreadController
    private var deferrer: Deferrer

    private var validate: MpRunnable


    /**
     * Kept as one instance because Deferrer.remove matches calls by reference.
     */
    private val body: () -> Unit

    /**
     * Uses the given controller if there is one, then the calling thread's controller, then the
     * main thread's.
     */
    init {
        var c = threadController
        if (c == null) {
            c = ThreadHub.currentController()
            if (c == null) {
                c = ThreadHub.getMainThread()
            }
        }
        controller = c
        deferrer = controller.getDeferrer()
        this.validate = validate
        // idle is reset before validate runs, so validate may call schedule() again and get a
        // fresh deferred call.
        body = {
            idle = true
            this.validate.run()
        }
    }

    private var idle = true


    fun runNow() {
        controller.runOrPost {
            // Only a scheduled task runs; unschedule() then drops the queued body so it doesn't
            // run twice.
            if (isIdle()) return@runOrPost
            unschedule()
            body()
        }
    }

    fun unschedule() {
        controller.runOrPost {
            if (isIdle()) return@runOrPost
            idle = true
            deferrer.remove(body)
        }
    }

    fun onFinish() {
    }

    fun schedule() {
        controller.runOrPost {
            if (!isIdle()) return@runOrPost
            idle = false
            // After disposal nothing is queued, so a run scheduled then never comes.
            if (controller.isDisposed()) return@runOrPost

            deferrer.enqueue(body, taskName)
        }
    }

    fun isIdle(): Boolean {
        return idle
    }
}
