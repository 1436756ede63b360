package db

/**
 * One options record: the JSON [text] of the options part named [key].
 */
data class OptionsEntity(
    val key: String,
    val text: String?,
)
