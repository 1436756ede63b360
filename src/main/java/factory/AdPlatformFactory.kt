package factory

import j6.AdPlatform
import j6.GdprController

/**
 * Makes the ad platform with its consent controller.
 */
class AdPlatformFactory {
    /**
     * Each call makes a new platform with its own GdprController.
     */
    fun create(): AdPlatform = AdPlatform(GdprController())
}
