package storage

/**
 * A showcase group's stored row; [localJson] holds the group's local state.
 */
data class GroupEntity(
    val id: Long,
    val groupId: Long,
    val showcaseId: Long,
    val serverJson: String,
    val localJson: String,
)
