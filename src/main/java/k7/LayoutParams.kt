package k7

/**
 * The box a container gives its layout: NaN where the container takes its children's size.
 */
class LayoutParams {
    /**
     * NaN means unset; a number fixes that side.
     */
    var width = Float.NaN
    var height = Float.NaN
}
