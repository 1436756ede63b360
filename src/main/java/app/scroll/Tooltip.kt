package app.scroll

import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.Rectangle
import text.TextField
import w6.TargetView
import w6.Theme
import w6.UiComponent
import x6.Localizer

/**
 * A tip on the stage: a title, an optional subtitle and a button, placed under the rect of the
 * view it points at (above it when there is no room below). It closes once, by its button
 * ([CLOSE_BUTTON]), when its timeout runs out ([CLOSE_TIMEOUT]) or by [hide] ([CLOSE_HIDE]);
 * [onClose] then fires with [closeReason]. A closed tooltip stays on the stage, unseen, until it is
 * disposed.
 */
class Tooltip : UiComponent() {
    /**
     * Fires once, when the tooltip closes.
     */
    val onClose = EventStream<Any>()

    /**
     * Why the tooltip closed, one of the CLOSE_ values; 0 while it is open.
     */
    var closeReason = 0
        /**
         * Only close() sets it, and only from 0.
         */
        private set

    private val titleField = TextField()
    private val subtitleField = TextField(12f)
    private val button = RsButton()
    private var title: String? = null
    private var subtitle: String? = null
    private var buttonText: String? = null
    private var timeoutMs = 0
    /**
     * NaN means no limit; doLayout() caps the width only when a number is set.
     */
    private var maxWidth = Float.NaN
    /**
     * The view the tooltip points at.
     */
    var target: TargetView? = null
        private set
    private var targetRect: Rectangle? = null

    init {
        button.setDefaultSkin(Theme().buttonSkin)
        button.onAction.add { close(CLOSE_BUTTON) }
    }

    /**
     * Title, subtitle and button text are read only by prepare(); setting them later changes
     * nothing shown.
     */
    fun setTitle(value: String?) {
        title = value
    }

    fun setSubtitle(value: String?) {
        subtitle = value
    }

    fun setButtonText(value: String?) {
        buttonText = value
    }

    /**
     * After [ms] on the stage the tooltip closes by itself; 0 for never.
     */
    fun setTimeout(ms: Int) {
        timeoutMs = ms
    }

    fun setMaxWidth(value: Float) {
        maxWidth = value
    }

    /**
     * Only stored; the tooltip's place comes from setTargetRect().
     */
    fun setTarget(view: TargetView) {
        target = view
    }

    /**
     * Puts the texts into the tooltip's fields; called once before it goes on the stage.
     */
    fun prepare() {
        titleField.setText(title ?: "")
        addChild(titleField)
        // The subtitle field is added only when there is a subtitle; doLayout() tells by its
        // parent.
        subtitle?.let {
            subtitleField.setText(it)
            addChild(subtitleField)
        }
        // Without a button text the button reads the localized OK.
        button.label.setText(buttonText ?: Localizer.get("OK"))
        addChild(button)
    }

    /**
     * Places the tooltip next to [rect], given in stage coordinates.
     */
    fun setTargetRect(rect: Rectangle) {
        targetRect = rect
        // Invalidated first, so validate() lays the tooltip out again at once for the new rect.
        invalidate()
        validate()
    }

    fun hide() {
        close(CLOSE_HIDE)
    }

    private fun close(reason: Int) {
        // Only the first close counts, and none after dispose, so onClose fires at most once.
        if (closeReason != 0 || isDisposed) return
        closeReason = reason
        isVisible = false
        onClose.dispatch(reason)
    }

    override fun doAdded() {
        // The timer starts when the tooltip goes on the stage; an earlier close makes it a no-op.
        if (timeoutMs > 0) threadController.postDelayed({ close(CLOSE_TIMEOUT) }, timeoutMs.toLong())
    }

    override fun doLayout() {
        // Measured first, so the widths and heights below are current.
        titleField.validate()
        subtitleField.validate()
        button.validate()
        // For example, title 120 and button 80 wide give 120 + 2 * 8 = 136.
        var w = maxOf(titleField.width, button.width)
        if (subtitleField.parent != null) w = maxOf(w, subtitleField.width)
        w += 2 * PADDING
        // The cap applies after the padding is added.
        if (!maxWidth.isNaN()) w = minOf(w, maxWidth)
        var y = PADDING
        titleField.setX(PADDING)
        titleField.setY(y)
        y += titleField.height
        if (subtitleField.parent != null) {
            subtitleField.setX(PADDING)
            subtitleField.setY(y)
            y += subtitleField.height
        }
        button.setX(PADDING)
        button.setY(y + PADDING)
        // Padding above, between the texts and the button, and below; title 20, subtitle 16,
        // button 40: 8+20+16+8+40+8 = 100.
        val h = y + 2 * PADDING + button.height
        setSize(w, h, false)
        // Without a rect only the size is set.
        val rect = targetRect ?: return
        // Left-aligned with the target, but never past the stage's left edge.
        setX(maxOf(0f, rect.x))
        // Off the stage there is no height to check against, so the tooltip goes below.
        val stageHeight = if (isOnStage) requireStage().screenHeight else Float.MAX_VALUE
        // Below the target when the whole tooltip fits above the stage's bottom; else just above
        // the target.
        setY(if (rect.y + rect.height + h <= stageHeight) rect.y + rect.height else rect.y - h)
    }

    override fun doDispose() {
        // A closed tooltip is still a child; only dispose takes it off.
        parent?.removeChild(this)
        super.doDispose()
    }

    companion object {
        /**
         * All non-zero, since 0 in closeReason means open.
         */
        const val CLOSE_TIMEOUT = 1
        const val CLOSE_BUTTON = 2
        const val CLOSE_HIDE = 3
        private const val PADDING = 8f
    }
}
