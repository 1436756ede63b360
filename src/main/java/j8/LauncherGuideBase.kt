/*
 * Shows a highlighted tooltip beside a guided view and ends the guide once that tooltip closes.
 * onAttach logs the optional analytics event and posts showTooltip to the host thread. showTooltip
 * starts the view's highlight, builds and places the tooltip, and subscribes to the view's hide,
 * the landscape's layout and stage presses. Closing the tooltip posts MarkSeenAction to the main
 * thread, which may mark the feature seen and then finishes the guide. onFinish posts
 * detachTooltip to the same host thread, which undoes every subscription and disposes the tooltip.
 */
package j8

import core.Analytics
import core.ThreadHub
import app.scroll.Tooltip
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import w6.AlphaSkin
import w6.TargetView
import yo.lib.mp.model.options.GeneralOptions

abstract class LauncherGuideBase(host: GuideActivityHost) : GuideBase(host) {
    /**
     * If not null, the respective feature is marked as seen when the tooltip closes in state 2.
     */
    var featureId: String? = null

    /**
     * If not null, this event is tracked when the guide is attached.
     */
    var analyticsEvent: String? = null
    /**
     * Assigned only inside showTooltip, which runs later on the host thread, so code that may run
     * before it must check isInitialized first.
     */
    protected lateinit var tooltip: Tooltip
    /**
     * Set to true by DismissListener on any stage press while the tooltip is attached; nothing
     * here resets it.
     */
    protected var dismissed: Boolean = false
    var title: String? = null

    private val hideListener = HideListener()
    private val layoutListener = LayoutListener()
    private val closeListener = CloseListener()
    private val dismissListener = DismissListener()
    /**
     * Scratch point reused by computeTooltipRect; its contents are overwritten on each call.
     */
    private val tmpPoint = Point()

    protected fun getTargetView(): TargetView = target

    /**
     * The id of the guided button, which is the feature the guide marks as seen.
     */
    var buttonId: String? by this::featureId

    /**
     * The tooltip's text.
     */
    var text: String? by this::title

    /**
     * The analytics event of the guide's launch.
     */
    var launchId: String? by this::analyticsEvent

    /**
     * Gives the view of the guided button; asked once.
     */
    protected abstract fun createTarget(): TargetView

    /**
     * createTarget runs on first access only, so the highlight and listener calls in showTooltip
     * and detachTooltip all use one view and removals match additions.
     */
    private val target by lazy { createTarget() }

    /**
     * Converts the view's local origin to global coordinates and pairs it with the view's size.
     * Example: origin at (-80, 30) with width 50 gives -80 + 50 = -30 < 0, so x becomes -50 and
     * the right edge sits at 0.
     */
    private fun computeTooltipRect(targetView: TargetView): Rectangle {
        // Reset to the local origin because the point still holds the previous call's global
        // result.
        tmpPoint.x = 0f
        tmpPoint.y = 0f
        targetView.localToGlobal(tmpPoint, tmpPoint)
        val rect = Rectangle(
            tmpPoint.x,
            tmpPoint.y,
            targetView.width,
            targetView.height
        )
        // limit left
        if (rect.x + rect.width < 0) rect.x = -(rect.width)
        // limit top
        if (rect.y + rect.height < 0) rect.y = -(rect.height)
        return rect
    }

    private fun detachTooltip() {
        // Nothing to undo if showTooltip never ran, for example when the guide was disposed before
        // the posted show.
        if (!::tooltip.isInitialized) return

        val landscape = landscape
        val targetView = getTargetView()

        // Each removal here mirrors an add in showTooltip and must use the same listener instance.
        targetView.onHide.remove(hideListener)
        (targetView.skin as AlphaSkin).stopHighlight()

        landscape.onAfterLayout.remove(layoutListener)
        landscape.requireStage().pointer.onPress.remove(dismissListener)

        tooltip.onClose.remove(closeListener)
        tooltip.dispose()
    }

    private fun showTooltip() {
        val landscape = landscape

        // The UI scale converts the 250 maximum width into pixels, e.g. a scale of 2 gives 500.
        val scale = landscape.requireStage().uiManager.getScale()
        val targetView = getTargetView()

        (targetView.skin as AlphaSkin).startHighlight()

        tooltip = Tooltip()
        // addOnce means CloseListener reacts to a single close and then unsubscribes.
        tooltip.onClose.addOnce(closeListener)
        tooltip.setTitle(title)
        tooltip.setTimeout(10000)
        tooltip.setMaxWidth(250 * scale)
        tooltip.setTarget(targetView)
        tooltip.prepare()

        landscape.addChild(tooltip)

        // The rect is measured after the tooltip joins the landscape; LayoutListener repeats this
        // after each layout.
        val rect = computeTooltipRect(targetView)

        tooltip.setTargetRect(rect)

        targetView.onHide.add(hideListener)

        landscape.onAfterLayout.add(layoutListener)
        landscape.requireStage().pointer.onPress.add(dismissListener)
    }

    @Suppress("UNUSED_PARAMETER")
    private inner class HideListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            tooltip.hide()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private inner class LayoutListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            val targetView = getTargetView()
            val rect = computeTooltipRect(targetView)
            // The rect is recomputed every time but applied only while the tooltip is still on a
            // stage.
            if (tooltip.getStage() != null) tooltip.setTargetRect(rect)
        }
    }

    private inner class CloseListener : EventListener<Any> {
        override fun onEvent(event: Any) {
            // Only a close by the close button counts as the feature being seen; any other reason
            // just finishes the guide.
            val featureSeen = tooltip.closeReason == Tooltip.CLOSE_BUTTON
            ThreadHub.getMainThread().post(MarkSeenAction(featureSeen, this@LauncherGuideBase))
        }
    }

    private inner class DismissListener : EventListener<Event> {
        override fun onEvent(event: Event) {
            dismissed = true
        }
    }

    override fun onFinish() {
        super.onFinish()
        // Detaching is posted to the same thread as showTooltip, so the two run in posting order.
        host.thread.post {
            detachTooltip()
        }
    }

    override fun onAttach() {
        // Logged once per attach with no parameters; skipped when analyticsEvent is null.
        analyticsEvent?.let {
            Analytics.logEvent(it, null)
        }
        host.thread.post {
            // The guide may be disposed between the post and its execution; then no tooltip is
            // created.
            if (isDisposed) return@post
            showTooltip()
        }
    }
}

private class MarkSeenAction(
    private val featureSeen: Boolean,
    private val owner: LauncherGuideBase
) : () -> Unit {
    override fun invoke() {
        if (featureSeen) {
            owner.featureId?.let { GeneralOptions.markFeatureSeen(it) }
        }
        // Finishes only while the guide is still started.
        if (owner.isStarted) owner.finish()
    }
}
