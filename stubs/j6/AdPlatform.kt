/*
 * Stand-in for the ad networks' SDK setup (AdMob, Huawei Ads, myTarget). Nothing is initialised;
 * it only hands out the consent controller, which asks nothing.
 */
package j6

class AdPlatform(private val gdprController: GdprController) {
    fun getGdprController(): GdprController = gdprController

    companion object {
        /**
         * The app's ad platform, set by the start.
         */
        @JvmField
        var provider: AdPlatform? = null
    }
}
