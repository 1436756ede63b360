/*
 * Runs a TutorialView as a guide and finishes the guide when the view completes. onAttach posts
 * the view's creation to the window thread, sets its delay and completion listener, then starts
 * it. On completion the listener unsubscribes and posts FinishAction, which finishes unless
 * already finished or disposed. onDetach posts the view's disposal and clears the single tracked
 * instance.
 */
package j8

import core.CrashReporter
import app.system.RsSystemContext
import rs.lib.mp.event.EventListener
import app.host.LandscapeWindow

class TutorialController(host: GuideActivityHost) : GuideBase(host) {
    private var tutorialView: TutorialView? = null
    /**
     * Read only when the posted attach block runs, so setDelay must come before that.
     */
    private var delayMs: Int = TutorialView.getDefaultDelay()
    private val readyListener = ReadyListener()

    fun setDelay(delay: Int) {
        delayMs = delay
    }

    override fun onDetach() {
        super.onDetach()
        host.thread.post {
            tutorialView?.dispose()
            tutorialView = null
        }
        // Cleared right away, while the view's disposal waits for the posted block.
        ourInstance = null
    }

    override fun onAttach() {
        val window = host as LandscapeWindow
        window.thread.post {
            if (isDisposed) return@post
            val view = TutorialView(window.getWindowScreen())
            tutorialView = view
            view.setDelay(delayMs)
            view.onComplete.add(readyListener)
            view.start()
        }
    }

    private class FinishAction(private val controller: TutorialController) : () -> Unit {
        override fun invoke() {
            if (controller.isFinished) return
            if (controller.isDisposed) return
            controller.finish()
        }
    }

    private inner class ReadyListener : EventListener<Any> {
        override fun onEvent(event: Any) {
            // Throws if the posted detach block has already cleared the view.
            checkNotNull(tutorialView).onComplete.remove(this)
            RsSystemContext.get().dispatcher.post(FinishAction(this@TutorialController))
        }
    }

    companion object {
        private var ourInstance: TutorialController? = null
    }

    init {
        // A second live instance is reported but still replaces the tracked one.
        if (ourInstance != null) CrashReporter.report(IllegalStateException("ourInstance is not null"))

        ourInstance = this
    }
}
