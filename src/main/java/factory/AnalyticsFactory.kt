package factory

import j6.AdPlatform
import j6.GdprController

/**
 * Makes the ad platform with its consent controller.
 */
class AnalyticsFactory {
    fun create(): AdPlatform = AdPlatform(GdprController())
}
