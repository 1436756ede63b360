package engine

/**
 * Steps the user can go back from inside a window, last first.
 */
class WindowNavigation {
    private val backSteps = ArrayList<() -> Unit>()

    fun push(back: () -> Unit) {
        backSteps.add(back)
    }

    /**
     * Goes back one step; false when there is none.
     */
    fun navigateBack(): Boolean {
        if (backSteps.isEmpty()) return false
        // Removed before it runs, so a step that pushes a new one keeps it.
        backSteps.removeAt(backSteps.size - 1).invoke()
        return true
    }
}
