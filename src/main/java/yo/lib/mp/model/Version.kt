package yo.lib.mp.model

/**
 * The kind of build the start declares.
 */
object Version {
    /**
     * A release build; when false, the start applies the debug settings.
     */
    @JvmField
    var RELEASE = true
}
