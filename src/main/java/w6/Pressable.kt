package w6

/**
 * A skin that has a pressed look, shown while its button is held.
 */
interface Pressable {
    /**
     * True while the button is held, false once it is released.
     */
    fun setPressed(value: Boolean)
}
