package db

/**
 * A file downloaded from the app-data server: its [url] and where it was saved.
 */
data class AppdataFileEntity(
    val url: String,
    val path: String,
)
