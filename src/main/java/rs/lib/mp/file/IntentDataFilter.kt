package rs.lib.mp.file

/**
 * Tells the data strings of intents that the app handles itself rather than as a file to open.
 */
object IntentDataFilter {
    /**
     * True for a place link ("geo:"), which names a location, not a file.
     */
    @JvmStatic
    fun isHandled(dataString: String?): Boolean = dataString?.startsWith("geo:") == true
}
