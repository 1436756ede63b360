package j8

import app.system.RsSystemContext
import rs.lib.mp.gl.display.LayoutBox

/**
 * A guide over the main screen. start() attaches it (onAttach) and runs it (onUpdate); it
 * finishes once (finish or dismiss), which detaches it (onDetach) and tells RsSystemContext that
 * a guide has finished.
 */
abstract class GuideBase(val host: GuideActivityHost) {
    val guideHost: GuideActivityHost
        get() = host

    /**
     * True from start() until the guide finishes.
     */
    var isStarted = false
        private set

    var isFinished = false
        private set

    var isDisposed = false
        private set

    val disposed: Boolean
        get() = isDisposed

    /**
     * Told once, when the guide goes: cancelled when it is disposed before it finished.
     */
    var onEnd: ((cancelled: Boolean) -> Unit)? = null

    /**
     * The screen the guide shows on.
     */
    protected val landscape: LayoutBox
        get() = host.getWindowScreen()

    fun start() {
        // A finished guide cannot start again, so each instance runs once.
        check(!isStarted && !isFinished) { "guide started twice" }
        isStarted = true
        onAttach()
        onUpdate()
    }

    fun finish() {
        // Only a started guide finishes, so a second finish() does nothing and the system is told
        // once.
        if (!isStarted) return
        isStarted = false
        isFinished = true
        onFinish()
        // isFinished is already true here, so onEnd reports the guide as not cancelled.
        dispose()
        RsSystemContext.get().notifyGuideFinished()
    }

    /**
     * The user is done with the guide: it finishes.
     */
    fun dismiss() = finish()

    fun dispose() {
        // dispose() may come from finish() or on its own; onDetach and onEnd run once.
        if (isDisposed) return
        isDisposed = true
        onDetach()
        onEnd?.invoke(!isFinished)
    }

    protected open fun onAttach() {
    }

    protected open fun onUpdate() {
    }

    protected open fun onFinish() {
    }

    protected open fun onDetach() {
    }
}
