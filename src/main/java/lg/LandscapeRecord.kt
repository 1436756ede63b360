package lg

/**
 * A landscape's row: the user's state of one landscape (flags as 0/1) and its JSON parts.
 */
data class LandscapeRecord(
    val id: String,
    val isNew: Long,
    val notified: Long,
    val likeStatus: Long,
    val redownloadPending: Long,
    val timestamp: Long?,
    val orientationJson1: String?,
    val orientationJson2: String?,
    val filesExpirationGmt: Long,
    val trialDaysCounter: Long,
    val selectedDay: Long,
    val trialTimestamp: Long,
    val serverInfoJson: String?,
    val viewsJson: String,
    val customJson: String?,
    val rewardedTrial: Long,
    val openCounter: Long,
)
