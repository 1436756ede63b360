package app.scroll

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.display.LayoutBox
import rs.lib.mp.pixi.Align
import rs.lib.mp.pixi.DisplayObject
import w6.AlphaSkin
import w6.LabelInfo
import w6.Pressable
import w6.UiComponent
import core.DebugFlags

/**
 * A button selects a skin for its current state and places the skin behind its content.
 */
open class PressableButton @JvmOverloads constructor(initialContent: UiComponent? = null) : UiComponent() {
    @JvmField
    var paddingLeft = 0f
    @JvmField
    var paddingRight = 0f
    open var isPressed = false
        set(value) {
            if (field == value) return
            field = value
            // The active skin follows the pressed flag at once; the skin choice itself waits for
            // the stale refresh.
            if (activeChild is Pressable) {
                (activeChild as Pressable).setPressed(value)
            }
            markStale()
        }
    private var upState: DisplayObject? = null // default skin
    private var hoverState: DisplayObject? = null
    private var activeChild: DisplayObject? = null // skin currently placed behind the content
    private var content: UiComponent? = null
    private var downState: DisplayObject? = null
    private var stale = false
    private var labelInfo: LabelInfo? = null
    private var isLaying = false

    /**
     * Content invalidation raised during this button's own layout is ignored to avoid a layout
     * loop.
     */
    private val contentListener: EventListener<Event> = object: EventListener<Event> {
        override fun onEvent(e: Event) {
            if (isLaying) return
            invalidate()

        }
    }

    init {
        setContent(initialContent)
    }

    private val skinUpdater = object : EventListener<Any> {
        override fun onEvent(e: Any) {
            updateAlpha()
        }
    }


    /**
     * Updates the up skin's flag telling whether the button reaches below the label boundary.
     */
    private fun updateAlpha() {
        val labelInfo = this.labelInfo ?: return
        val alphaSkin = upState as? AlphaSkin ?: return
        val alpha = alphaSkin.skinAlpha
        // A fully transparent up skin is left as it is.
        if (alpha == 0f) return
        val boundary = labelInfo.boundary
        // World transform entry 5 is taken as the button's top; a boundary of -1 means none, so
        // the flag is false.
        alphaSkin.setBelowBoundary(boundary != -1f && _worldTransform[5] + this.height > boundary)
    }


    /**
     * Returns up state currently set to the button.
     */
    fun getUpState(): DisplayObject? {
        return upState
    }

    /**
     * Returns the hover state.
     */
    fun getHoverState(): DisplayObject? {
        return hoverState
    }

    /**
     * Returns the active skin, refreshing it first when it is stale.
     */
    fun getActiveChild(): DisplayObject? {
        // The skin is refreshed lazily here or in doLayout, not in the setters.
        if (stale) {
            updateActiveChild()
        }
        return activeChild
    }

    fun markStale() {
        stale = true
        invalidate()
    }

    val isStale: Boolean
        get() = stale

    fun getContent(): UiComponent? {
        return content
    }

    /**
     * Sets the component shown as the content of this button.
     */
    fun setContent(value: UiComponent?) {
        val prevContent = content
        // Compared by identity; setting the same component again changes nothing.
        if (prevContent === value) return
        if (prevContent != null) {
            prevContent.invalidateStream.remove(contentListener)
            removeChild(prevContent)
        }
        content = value
        if (value != null) {
            addChild(value)
            value.invalidateStream.add(contentListener)
        }
        invalidate()
    }


    fun setUpState(value: DisplayObject?) {
        if (upState === value) return
        upState = value
        markStale()
    }


    /**
     * Sets display object for hover state.
     */
    fun setHoverState(value: DisplayObject?) {
        // Unlike setUpState, this always marks the skin stale, even for the same value.
        hoverState = value
        markStale()
    }

    fun setLabelInfo(value: LabelInfo?) {
        val prevInfo = labelInfo
        if (prevInfo === value) return
        // The listener moves from the old label info to the new one; null only detaches it.
        prevInfo?.onChange?.remove(skinUpdater)
        labelInfo = value
        if (value == null) return
        value.onChange.add(skinUpdater)
        updateAlpha()
    }


    /**
     * Replaces the active skin with the one chosen by selectState().
     */
    protected fun updateActiveChild() {
        // Cleared first so a reentrant call does not refresh again.
        stale = false
        val state = selectState()
        if (activeChild === state) return
        if (activeChild != null) {
            removeChild(activeChild!!)
        }
        activeChild = state
        if (activeChild is Pressable) {
            (activeChild as Pressable).setPressed(isPressed)
        }
        if (activeChild != null) {
            // Inserted at index 0 so the skin is drawn behind the content.
            addChildAt(activeChild!!, 0)
        }
    }

    override fun doLayout() {
        isLaying = true
        var width = this.explicitWidth
        var height: Float = java.lang.Float.NaN
        if (!java.lang.Float.isNaN(this.explicitHeight)) {
            height = this.explicitHeight
        }
        val content: UiComponent? = this.content
        if (content != null) {
            if (!width.isNaN()) {
                content.width = width
            }
            if (!height.isNaN()) {
                content.height = height
            }
            content.validate()
            content.setX(paddingLeft)
            // The button's width is the content plus both paddings; its height follows the
            // content.
            width = content.width + paddingLeft + paddingRight
            setSize(width, content.height, false)
        } else {
            layoutEmpty()
        }
        // Done after sizing so the skin placed below sees the final width.
        if (isStale) {
            updateActiveChild()
        }
        val rtl = isRtl && DebugFlags.rtlEnabled
        val ac: DisplayObject? = this.activeChild
        if (ac != null) {
            // In right-to-left mode the skin is shifted left by the full width.
            ac.setX(if (rtl) -width else 0f)
            Align.place(ac, alignX, alignY)
            if (ac is LayoutBox) {
                ac.apply()
            }
        }
        isLaying = false
    }

    override fun invalidate() {
        super.invalidate()
        if (content != null) {
            // Content is invalidated along with the button, so both lay out again.
            content!!.invalidate()
        }
    }

    override fun invalidateAll() {
        super.invalidateAll()
        markStale()
    }

    override fun updateWorldTransform() {
        super.updateWorldTransform()
        updateAlpha()
    }

    /**
     * Called from doLayout when content is null. Does nothing by default.
     * Override to handle this case.
     */
    protected open fun layoutEmpty() {}

    /**
     * Returns the skin for the current pressed and hover state.
     */
    protected open fun selectState(): DisplayObject? {
        // Hover outranks pressed, and pressed outranks up; a missing skin falls back to the one
        // below it.
        var result = upState
        if (isPressed && downState != null) {
            result = downState
        }
        if (isHovered && hoverState != null) {
            result = hoverState
        }
        return result
    }

    init {
        // The button takes the presses; its content only shows.
        isInteractive = true
    }

    override fun doPress(pressed: Boolean) {
        isPressed = pressed
    }
}
