package util

/**
 * fromBoolean gives the lower-case spelling that Boolean.toString gives.
 */
object StringUtil {
    /**
     * "true" or "false".
     */
    @JvmStatic
    fun fromBoolean(value: Boolean): String = value.toString()
}
