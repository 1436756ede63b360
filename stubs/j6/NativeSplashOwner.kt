/*
 * Stand-in for the owner of the native splash ad (AdMob, Huawei Ads, myTarget), whose SDKs are
 * not served here and reach no ad server. It serves nothing: every request ends in "no fill", so
 * there is never a native ad to show.
 */
package j6

class NativeSplashOwner(private val slotId: String, private val gdprController: GdprController?) {
    fun hasNativeAd(): Boolean = false
}
