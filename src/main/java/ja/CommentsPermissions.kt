package ja

/**
 * What this user may do with the landscapes' comments beyond reading and writing them.
 */
object CommentsPermissions {
    /**
     * A moderator sees the accounts banned from commenting; nobody here is one.
     */
    @JvmField
    var canSeeBannedAccounts = false
}
