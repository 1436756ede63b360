package rs.lib.mp.thread

import core.MpRunnable
import core.ThreadHub

/**
 * Runs validate through the controller's deferrer; when no controller is given it falls back to
 * the current thread's controller, then the main one.
 */
class ControllerTask (validate: MpRunnable, private val taskName: String, threadController: ThreadController?) {

    constructor(validate: MpRunnable, name: String) : this(validate, name, null)

    private var controller: ThreadController
    private var deferrer: Deferrer

    private var validate: MpRunnable


    private val body: () -> Unit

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
        // The same lambda instance is passed to enqueue and remove, which match by identity, so
        // body must never be rebuilt.
        body = {
            active = true
            this.validate.run()
        }
    }

    private var active = true


    fun runNow() {
        controller.runOrPost {
            // Only an inactive (cancelled) task runs; start() then drops the queued body so it
            // doesn't run twice.
            if (isActive()) return@runOrPost
            start()
            body()
        }
    }

    fun start() {
        controller.runOrPost {
            if (isActive()) return@runOrPost
            active = true
            deferrer.remove(body)
        }
    }

    fun onFinish() {
    }

    fun cancel() {
        controller.runOrPost {
            if (!isActive()) return@runOrPost
            active = false
            // After disposal nothing is queued, so a task cancelled then remains inactive.
            if (controller.isDisposed()) return@runOrPost

            deferrer.enqueue(body, taskName)
        }
    }

    fun isActive(): Boolean {
        return active
    }
}
