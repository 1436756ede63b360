package db

/**
 * A stored location: its id and the JSON of its LocationInfo.
 */
data class LocationInfoEntity(
    val id: String,
    val json: String,
)
