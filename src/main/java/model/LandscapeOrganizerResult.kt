package model

/**
 * What the landscape organizer ends with: [resultCode] 10 with the [landscapeId] picked, or 11
 * when nothing was.
 */
class LandscapeOrganizerResult(@JvmField val resultCode: Int, @JvmField val landscapeId: String?) {
    companion object {
        /**
         * OK comes with a landscapeId; CANCELED leaves it null.
         */
        const val OK = 10
        const val CANCELED = 11
    }
}
