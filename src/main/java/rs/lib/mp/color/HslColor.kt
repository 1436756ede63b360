package rs.lib.mp.color

/**
 * A colour by hue (degrees), saturation and lightness (0 to 1).
 */
class HslColor {
    /**
     * Starts at 0, 0, 0, which is black.
     */
    var h = 0f
    var s = 0f
    var l = 0f
}
