package engine

/**
 * Receives a number that the user chose.
 */
fun interface IntCallback {
    /**
     * Used by UiHandlers' debug parallax quality action to return the choice.
     */
    fun onResult(value: Int)
}
