package screen

import ad.LandscapeContext

/**
 * The landscape's moving media: its clock, which drives every animation.
 */
class MediaController(private val context: LandscapeContext) {
    fun onResume() {
        // Restarting the clock resumes every animation of the landscape.
        context.ticker.start()
    }
}
