package z9

/**
 * The extras of the commenters list screen: [EXTRA_MODE] picks the list, the accounts this user
 * blocked unless it is [MODE_BANNED], the accounts banned from commenting.
 */
object CommentersListArgs {
    const val EXTRA_MODE = "mode"
    /**
     * Any other value, or no extra, gives the blocked accounts.
     */
    const val MODE_BANNED = "banned"
}
