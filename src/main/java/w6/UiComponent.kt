package w6

import android.text.TextUtils
import android.view.View
import java.util.Locale
import kotlin.math.hypot
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.Align
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle

/**
 * The base of sized UI controls. A component has an explicit size (NaN where it sizes itself) and
 * the actual size that its doLayout() sets. invalidate() asks for doLayout() on the next frame,
 * through the stage's thread; validate() runs it at once when the component is invalid.
 *
 * An interactive component takes presses: a press and a release over it fire onAction, unless the
 * pointer moved past the touch slop in between.
 */
open class UiComponent : Container() {
    /**
     * Fires when the component needs layout again.
     */
    val invalidateStream = EventStream<Event>()

    /**
     * Fires when the actual size changes.
     */
    val sizeStream = EventStream<Event>()

    /**
     * Fires with the release of a press that began on this component and ended over it.
     */
    val onAction = EventStream<PointerEvent>()

    /**
     * NaN until a size is set through width, height or setSize(width, height); setSize(..., false)
     * leaves it as it is.
     */
    var explicitWidth = Float.NaN
        private set

    var explicitHeight = Float.NaN
        private set

    private var actualWidth = 0f
    private var actualHeight = 0f

    /**
     * A new component is invalid, so it lays out once before it is shown.
     */
    private var isValid = false
    /**
     * Keeps at most one validator in the deferrer's queue per component.
     */
    private var isValidationScheduled = false

    /**
     * Clears the flag first, so an invalidate() during layout can schedule again; off the stage it
     * waits for doStageAdded().
     */
    private val validator: () -> Unit = {
        isValidationScheduled = false
        if (isOnStage) validate()
    }

    /**
     * Placement of the component's skin along x and y, one of the [Align] values.
     */
    var alignX = Align.NONE
    var alignY = Align.NONE

    /**
     * Whether a mouse pointer rests over the component.
     */
    var isHovered = false
        set(value) {
            // Setting the same value does not lay anything out again.
            if (field == value) return
            field = value
            invalidateAll()
        }

    /**
     * Whether the current language reads right to left.
     */
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    private var isPressing = false
    private var pressX = 0f
    private var pressY = 0f

    init {
        onMotion.add { onPointer(it) }
    }

    /**
     * Reads the actual size; writing makes the width explicit and keeps the actual height.
     */
    override var width: Float
        get() = actualWidth
        set(value) {
            explicitWidth = value
            setSize(value, actualHeight, true)
        }

    override var height: Float
        get() = actualHeight
        set(value) {
            explicitHeight = value
            setSize(actualWidth, value, true)
        }

    override fun setSize(width: Float, height: Float) {
        explicitWidth = width
        explicitHeight = height
        setSize(width, height, true)
    }

    /**
     * Sets the actual size. doLayout() passes false for [invalidate], as the size comes from the
     * layout itself. An interactive component takes pointer events over its whole size.
     */
    fun setSize(width: Float, height: Float, invalidate: Boolean) {
        // An unchanged size fires no resize event and does not invalidate.
        if (actualWidth == width && actualHeight == height) return
        actualWidth = width
        actualHeight = height
        if (isInteractive) {
            // The rectangle is made once and then reused.
            val r = hitRect ?: Rectangle().also { hitRect = it }
            r.setTo(0f, 0f, width, height)
        }
        sizeStream.dispatch(Event("resize"))
        if (invalidate) invalidate()
    }

    /**
     * Marks the component for layout and tells the invalidateStream listeners. A component that is
     * already invalid is left as it is.
     */
    open fun invalidate() {
        // No second event or deferral while a layout is already pending.
        if (!isValid) return
        isValid = false
        invalidateStream.dispatch(Event("invalidate"))
        scheduleValidation()
    }

    /**
     * Invalidates this component and every component inside it, for a change of state that any of
     * them may show.
     */
    open fun invalidateAll() {
        invalidate()
        // Iterates a copy, since a listener may change the children while the loop runs.
        for (child in ArrayList(children)) {
            (child as? UiComponent)?.invalidateAll()
        }
    }

    /**
     * Runs doLayout() when the component is invalid.
     */
    fun validate() {
        if (isValid) return
        // Marked valid before doLayout(), so an invalidate() from inside it schedules another pass
        // instead of being dropped.
        isValid = true
        doLayout()
    }

    /**
     * Applies pending changes now: lays the component out when it is invalid.
     */
    fun apply() {
        validate()
    }

    /**
     * Places the children and sets the actual size with setSize(width, height, false).
     */
    protected open fun doLayout() {
    }

    /**
     * Called when the component joins a stage, before its children do.
     */
    protected open fun doAdded() {
    }

    /**
     * Called with true when a press on this component begins, and with false when it ends or is
     * given up.
     */
    protected open fun doPress(pressed: Boolean) {
    }

    override fun doStageAdded() {
        doAdded()
        // Changes made while off the stage are laid out after joining, since scheduleValidation()
        // skips components off the stage.
        if (!isValid) scheduleValidation()
    }

    override fun doStageRemoved() {
        // Pairs a pending doPress(true) with doPress(false) when the component leaves mid-press.
        endPress()
    }

    private fun scheduleValidation() {
        if (!isOnStage || isValidationScheduled) return
        isValidationScheduled = true
        threadController.getDeferrer().enqueue(validator, "UiComponent.validate()")
    }

    private fun onPointer(e: PointerEvent) {
        if (!isInteractive) return
        // A down starts a new press, even over one already running.
        if (e.isDown()) {
            isPressing = true
            pressX = e.getX()
            pressY = e.getY()
            doPress(true)
        } else {
            if (!isPressing) return
            if (e.isMove()) {
                // A drag past the slop is not a tap.
                val slop = TOUCH_SLOP * requireStage().uiManager.getScale()
                if (hypot(e.getX() - pressX, e.getY() - pressY) > slop) endPress()
            } else if (e.isUp()) {
                // doPress(false) runs before onAction fires.
                endPress()
                if (isUnder(e)) onAction.dispatch(e)
            }
        }
        // The press is this component's: enclosing ones do not take it too.
        e.propagate = false
    }

    private fun endPress() {
        if (!isPressing) return
        isPressing = false
        doPress(false)
    }

    private fun isUnder(e: PointerEvent): Boolean {
        // Without a hit rectangle the release never counts as over the component.
        val r = hitRect ?: return false
        // Pointer coordinates are global; hitRect is in local ones.
        val p = globalToLocal(Point(e.getX(), e.getY()), Point())
        return r.contains(p.x, p.y)
    }

    companion object {
        /**
         * How far, in density-independent pixels, a press may move and still be a tap.
         */
        private const val TOUCH_SLOP = 8f
    }
}
