package w6

/**
 * The look of the stage's controls.
 */
class Theme {
    /**
     * The controls are drawn for a dark background (the landscape at night).
     */
    var isDark = false

    /**
     * A plain button skin; a new one on each read, since a skin sits in one button only.
     */
    val buttonSkin: AlphaSkin
        get() = AlphaSkin()
}
