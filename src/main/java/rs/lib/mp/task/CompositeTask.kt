package rs.lib.mp.task

/**
 * A task made of the children added to it; it finishes when they all have, at once when it has
 * none.
 */
open class CompositeTask : Task() {
    /**
     * True, so a composite with no children finishes as soon as it starts.
     */
    override val finishesWithChildren: Boolean
        get() = true
}
