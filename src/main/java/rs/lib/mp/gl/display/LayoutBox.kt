/*
 * Base container for laid-out UI that keeps two derived flags down its LayoutBox tree and defers
 * layout work. isContentVisible holds only when the box is visible, parented and on stage, and its
 * LayoutBox parent's content is visible. isContentPlay also needs isPlay and a playing parent, and
 * each change is pushed down to child boxes. Size or clip changes call invalidate, which queues
 * the box with the stage's BoxManager; validate later runs doValidate, which calls doLayout only
 * while content is visible.
 */
package rs.lib.mp.gl.display

import core.CrashReporter
import core.DebugFlags
import core.Log
import core.PropertyWrapper
import math.FloatUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Sizeable

open class LayoutBox : Container() {

    /** содержимое отображается и для него вызывается doLayout() */
    open var isContentVisible = false
        /**
         * Becoming content-visible invalidates the box unless isInvalidateOnContentVisible is off,
         * because doValidate skips layout while content is hidden; the hook fires before the
         * children are updated.
         */
        protected set(value) {
            if (field == value) return
            field = value
            doContentVisible(value)
            if (value) {
                if (isInvalidateOnContentVisible) invalidate()
            }
        }

    /** содержимое проигрывается */
    protected var isContentPlay = false
        set(value) {
            if (field == value) return
            field = value
            doContentPlay(value)
        }

    /**
     * Set by every real size change and cleared after doLayout, so a layout can tell whether the
     * size changed since the previous one.
     */
    @JvmField
    protected var wasResized = false

    @JvmField
    var onResize: EventStream<Any> = EventStream()

    @JvmField
    var onPlayChange = EventStream<Any>()

    val onAfterLayout: EventStream<Event> by lazy {
        EventStream()
    }

    /**
     * Cleared by invalidate and set again by validate; while it is true, validate does nothing.
     */
    private var isValid = true

    var isClipToBounds = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    @JvmField
    protected var isInvalidateOnContentVisible=true

    private val clipRectangle: Rectangle by lazy {
        Rectangle()
    }

    private var _width: Float = Float.NaN

    private var _height: Float = Float.NaN

   /**
    * Exposes width as a PropertyWrapper; writes go through setSize and keep the current height.
    */
   val widthWrapper=object: PropertyWrapper<Float> {
        override fun set(value: Float) {
            applyWidth(value);
        }

        fun applyWidth(value: Float) {
            width = value
        }

        override fun get(): Float {
            return width
        }

    }

    val heightWrapper=object: PropertyWrapper<Float> {
        override fun set(value: Float) {
            applyHeight(value);
        }

        fun applyHeight(value: Float) {
            height = value
        }

        override fun get(): Float {
            return height
        }

    }

    var isPlay = true
        set(value) {
            if (field == value) return
            field = value
            onPlayChange.dispatch()
            validateContentPlay()
        }

    private fun validateChildrenContentPlay() {
        val length = children.size
        for (i in 0..<length) {
            val child = getChildAt(i) as? LayoutBox ?: continue
            if (child.isDisposed) {
                return
            }
            child.validateContentPlay()
        }
    }

    private fun validateChildrenContentVisible() {
        val length = children.size
        for (i in 0..<length) {
            val child = getChildAt(i) as? LayoutBox ?: continue
            if (child.isDisposed) {
                return
            }
            child.validateContentVisible()
        }
    }

    private fun validateContentPlay() {
        // E.g. a visible box with isPlay true still stops playing when its LayoutBox parent's
        // content is not playing.
        var newValue = isContentVisible && isPlay
        var parent = parent
        if (parent is LayoutBox) {
            newValue = newValue && parent.isContentPlay
        }
        // Returning when nothing changed stops the walk, so descendants are revisited only when
        // this box's flag actually flips.
        if (isContentPlay == newValue) return
        isContentPlay = newValue
        validateChildrenContentPlay()
    }

    private fun validateContentVisible() {
        var newValue = isVisible && parent!=null && isOnStage
        var parent = parent
        if (parent is LayoutBox) {
            newValue = newValue && parent.isContentVisible
        }
        if (isContentVisible == newValue) return
        isContentVisible = newValue
        validateChildrenContentVisible()
        // Play depends on content visibility, so it is recomputed after visibility changes.
        validateContentPlay()
    }

    /**
     * Apply layout sync
     */
    fun apply() {
        this.validate()
    }

    protected open fun doContentPlay(play: Boolean) {
    }

    protected open fun doContentVisible(visible: Boolean) {
    }

    override fun doDispose() {
        // Forcing content hidden on dispose fires doContentVisible(false) if the content was
        // visible.
        isContentVisible = false
    }

    protected open fun doLayout() {

    }

    override fun doStageAdded() {
        validateContentVisible()
        validateContentPlay()
    }

    override fun doStageRemoved() {
        validateContentVisible()
        validateContentPlay()
    }

    protected open fun doValidate() {
        if (isContentVisible) {
            doLayout()
            wasResized = false
            onAfterLayout.dispatch(null)
        }
        // While isClipToBounds is set, the clip rectangle is refreshed to the current size on
        // every validation, whether or not content is visible.
        if (isClipToBounds) {
            clipRectangle.setTo(0f, 0f, width, height)
            clipRect = clipRectangle
        }
    }

    override var height: Float
        get() = _height
        set(value) {
            setSize(this._width, value)
        }

    override var width: Float
        get() = _width
        set(value) {
            setSize(value, this._height)
        }

    fun invalidate() {
        // Off stage, the box is only marked invalid; when it later becomes content-visible, the
        // isContentVisible setter schedules it.
        isValid = false
        if (!isOnStage) return
        requireStage().boxManager.scheduleValidation(this)
    }

    override fun isVisible(): Boolean {
        return super.isVisible()
    }

    /**
     * sets rectangle bounds
     * @param newX
     * @param newY
     * @param newWidth
     * @param newHeight
     */
    fun setBounds(newX: Float, newY: Float, newWidth: Float, newHeight: Float) {
        if (newWidth.isNaN()) {
            Log.error("width is NaN, skipped")
            return
        }
        if (newHeight.isNaN()) {
            Log.error("height is NaN, skipped")
            return
        }
        var changed = false
        // Comparison stops at the first differing value; any single difference reapplies all four
        // values.
        if (!FloatUtil.isEqual(x, newX)) {
            changed = true
        } else if (!FloatUtil.isEqual(y, newY)) {
            changed = true
        } else if (!FloatUtil.isEqual(_width, newWidth)) {
            changed = true
        } else if (!FloatUtil.isEqual(_height, newHeight)) {
            changed = true
        }
        if (!changed) return
        x = newX
        y = newY
        setSize(newWidth, newHeight)
    }

    fun setBounds2(bounds: Rectangle) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height)
    }

    override fun setSize(newWidth: Float, newHeight: Float) {
        // Sizes equal within FloatUtil.isEqual are ignored, so no resize event or invalidation
        // follows.
        if (FloatUtil.isEqual(_width, newWidth) && FloatUtil.isEqual(_height, newHeight)) return
        if (DebugFlags.enabled) {
            if (newHeight<0) {
                CrashReporter.report(IllegalStateException("height is less than zero"))
            }
        }
        wasResized=true
        _width = newWidth
        _height = newHeight
        // Interactive boxes without a hit area get one matching the new size; an existing hit area
        // is resized.
        if (isInteractive && hitRect == null) {
            hitRect = Rectangle(0f, 0f, newWidth, newHeight)
        }
        hitRect?.let {
            it.width = newWidth;
            it.height = newHeight
        }
        // Hidden content is not invalidated here but on becoming visible instead, while onResize
        // fires in either case.
        if (isContentVisible) {
            invalidate()
        }
        onResize.dispatch(null)
    }

    override fun setVisible(value: Boolean) {
        if (isVisible==value) return
        super.setVisible(value)
        validateContentVisible()
    }

    fun validate() {
        if (!isOnStage) return
        threadController.checkThread()
        if (isValid || isDisposed) return
        // isValid is set before the width check, so a box with NaN width is marked valid without
        // layout and needs a later invalidate, e.g. from setSize.
        isValid = true
        val width = _width
        if (width.isNaN()) return
        doValidate()
    }

}
