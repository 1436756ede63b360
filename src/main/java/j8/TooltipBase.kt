package j8

import app.scroll.Tooltip

/**
 * A guide that is one tooltip on the main screen, with a title, a subtitle and a button. The
 * button runs onPrimaryAction(); any close of the tooltip then calls onDismiss().
 */
abstract class TooltipBase(host: GuideActivityHost) : GuideBase(host) {
    private val tooltip = Tooltip()
    private var shown = false

    /**
     * The priority the tooltip was made with.
     */
    var priority = 0
        private set

    fun setPriority(value: Int) {
        priority = value
    }

    fun setTitle(value: String) = tooltip.setTitle(value)

    fun setSubtitle(value: String) = tooltip.setSubtitle(value)

    fun setButtonText(value: String) = tooltip.setButtonText(value)

    /**
     * Whether the tooltip has been on the screen.
     */
    fun wasShown(): Boolean = shown

    protected abstract fun onPrimaryAction()

    protected open fun onDismiss() {
    }

    /**
     * Called once, right after the tooltip has come on the screen.
     */
    protected open fun onFirstShow() {
    }

    override fun onAttach() {
        // The tooltip goes on the stage on the host's thread; a guide disposed before that never
        // shows it.
        host.thread.post {
            if (isDisposed) return@post
            show()
        }
    }

    private fun show() {
        // Hooked before the tooltip shows; addOnce, so one close calls the callbacks once.
        tooltip.onClose.addOnce {
            if (tooltip.closeReason == Tooltip.CLOSE_BUTTON) onPrimaryAction()
            onDismiss()
        }
        tooltip.prepare()
        landscape.addChild(tooltip)
        // 16 units in from the screen's top-left corner.
        tooltip.setX(TOP_LEFT)
        tooltip.setY(TOP_LEFT)
        shown = true
        onFirstShow()
    }

    override fun onDetach() {
        // Disposed on the stage's thread, where it was added.
        host.thread.post { tooltip.dispose() }
    }

    private companion object {
        const val TOP_LEFT = 16f
    }
}
