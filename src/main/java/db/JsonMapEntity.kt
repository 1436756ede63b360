package db

/**
 * A JSON [value] stored under [key].
 */
data class JsonMapEntity(
    val key: String,
    val value: String?,
)
