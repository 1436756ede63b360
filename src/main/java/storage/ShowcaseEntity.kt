package storage

/**
 * The stored showcase: its id, save time, group count, when its version was last checked and the
 * server's showcase JSON.
 */
data class ShowcaseEntity(
    val id: Long,
    val timestamp: String,
    val groupCount: Long,
    val flags: Long,
    val versionCheckTimestamp: Long,
    val serverJson: String,
)
