/*
 * Arranges its children with a pluggable LayoutAlgorithm and sizes itself to the result. Adding or
 * removing a UiComponent child attaches or detaches listeners on its invalidate and size streams,
 * so changes in that child invalidate this container. doLayout validates each included child and
 * passes them, with the explicit width and height, to the algorithm. It then applies the computed
 * size.
 */
package app.scroll

import k7.LayoutAlgorithm
import k7.LayoutParams
import k7.LayoutResult
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import w6.UiComponent

open class LayoutContainer(val layout: LayoutAlgorithm) : UiComponent() {
    private val layoutResult: LayoutResult = LayoutResult()
    private val layoutOffset: LayoutParams = LayoutParams()
    private val layoutChildren = ArrayList<DisplayObject>()
    /**
     * True only while doLayout runs.
     */
    private var isInLayout: Boolean = false
    private var onlyVisible = true

    /**
     * Ignores child invalidations raised while doLayout validates children; otherwise they would
     * invalidate the container again from inside its own layout.
     */
    private val childListener: EventListener<rs.lib.mp.event.Event?> = object : EventListener<rs.lib.mp.event.Event?> {
        public override fun onEvent(e: rs.lib.mp.event.Event?) {
            if (isInLayout) {
                return
            }
            invalidate()
        }
    }
    /**
     * Size changes invalidate even during layout, since they are not checked against isInLayout.
     */
    private val invalidateListener: EventListener<rs.lib.mp.event.Event?> = object : EventListener<rs.lib.mp.event.Event?> {
        public override fun onEvent(e: rs.lib.mp.event.Event?) {
            invalidate()
        }
    }

    public override fun addChild(child: DisplayObject) {
        super.addChild(child)
        if (child is UiComponent) {
            child.invalidateStream.add(childListener)
            child.sizeStream.add(invalidateListener)
        }
        invalidate()
    }

    public override fun addChildAt(child: DisplayObject, index: Int) {
        super.addChildAt(child, index)
        if (child is UiComponent) {
            child.invalidateStream.add(childListener)
            child.sizeStream.add(invalidateListener)
        }
        invalidate()
    }

    override fun doLayout() {
        isInLayout = true
        layoutChildren.clear()
        val count = children.size
        for (i in 0 until count) {
            val child: DisplayObject = getChildAt(i)
            // By default hidden children are neither validated nor passed to the algorithm;
            // setOnlyVisible(false) includes them.
            if (onlyVisible && !child.isVisible()) continue
            if (child is UiComponent) {
                // Validating first lets the algorithm read the child's current size.
                child.validate()
            }
            layoutChildren.add(child)
        }
        layoutOffset.width = explicitWidth
        layoutOffset.height = explicitHeight
        // Results are written into the reused layoutResult rather than a new object.
        layout.layout(layoutChildren, layoutOffset, layoutResult)
        this.setSize(layoutResult.width, layoutResult.height, false)
        isInLayout = false
    }

    /**
     * Detaches the same two listeners that addChild and addChildAt attach.
     */
    public override fun removeChild(child: DisplayObject) {
        super.removeChild(child)
        if (child is UiComponent) {
            child.invalidateStream.remove(childListener)
            child.sizeStream.remove(invalidateListener)
        }
        invalidate()
    }

    /**
     * Whether invisible children are left out of the layout.
     */
    fun setOnlyVisible(value: Boolean) {
        if (onlyVisible == value) return
        onlyVisible = value
        invalidate()
    }
}
