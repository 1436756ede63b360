package k7

/**
 * The size a layout gives its container.
 */
class LayoutResult {
    /**
     * Written by the layout; zero until a layout runs.
     */
    var width = 0f
    var height = 0f
}
