package k7

/**
 * The layout of a plain row of buttons or label parts: left to right, gap apart.
 */
class ContainerConfig : RowLayout() {
    fun setGap(gap: Float) {
        // The gap is the row's spacing between neighbours.
        setSpacing(gap)
    }
}
