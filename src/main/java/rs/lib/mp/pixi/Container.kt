package rs.lib.mp.pixi

/**
 * A display object holding children, drawn in order, so the last child is on top. A child has
 * one parent: adding it elsewhere takes it from its old one first.
 */
open class Container : DisplayObject() {
    val children = ArrayList<DisplayObject>()

    /**
     * The size given with setSize; NaN while unset.
     */
    open var width = Float.NaN
    open var height = Float.NaN

    open fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    open fun addChild(child: DisplayObject) {
        addChildAt(child, children.size)
    }

    open fun addChildAt(child: DisplayObject, index: Int) {
        // A child is taken from its old parent first, so it is never in two children lists.
        child.parent?.removeChild(child)
        children.add(index, child)
        child.setParent(this)
        // A child joining a container that is already on a stage learns the stage now. Otherwise
        // it learns it when the container joins one.
        if (isOnStage) child.setStageRecursive(stage)
    }

    open fun removeChild(child: DisplayObject) {
        // Removing an object that is not a child does nothing.
        if (!children.remove(child)) return
        // The stage is dropped before the parent, so doStageRemoved() still finds the parent.
        child.setStageRecursive(null)
        child.setParent(null)
    }

    fun getChildAt(index: Int): DisplayObject = children[index]

    /**
     * The first child named [name]; fails when there is none.
     */
    fun getChildByName(name: String): DisplayObject =
        getChildByNameOrNull(name) ?: throw IllegalStateException("No child \"$name\" in $this")

    fun getChildByNameOrNull(name: String): DisplayObject? = children.firstOrNull { it.name == name }

    /**
     * Lights the container's content in [color] (RGB): the container and every object inside it
     * take it as their multColor.
     */
    fun setColorLight(color: Int) {
        multColor = color
        for (child in children) {
            // Containers recurse, so objects at any depth take the colour.
            if (child is Container) child.setColorLight(color) else child.multColor = color
        }
    }

    override fun updateWorldTransform() {
        // The container's own transform comes first, because each child's is built on it.
        super.updateWorldTransform()
        for (child in children) child.updateWorldTransform()
    }

    /**
     * Children are tested from the top one down.
     */
    override fun hitTest(global: Point): DisplayObject? {
        // A hidden container hides all its children from hit tests.
        if (!isVisible) return null
        // The last child is drawn on top, so it is asked first. The container itself is tested
        // after all its children.
        for (i in children.indices.reversed()) {
            val hit = children[i].hitTest(global)
            if (hit != null) return hit
        }
        return super.hitTest(global)
    }

    /**
     * Called as the container is disposed, before its children are.
     */
    protected open fun doBeforeChildrenDispose() {
    }

    override fun doDispose() {
        doBeforeChildrenDispose()
        // Iterates over a copy, so children that leave the list while being disposed do not break
        // the loop.
        for (child in ArrayList(children)) child.dispose()
        super.doDispose()
    }
}
