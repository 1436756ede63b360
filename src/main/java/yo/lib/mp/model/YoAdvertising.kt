/*
 * Holds the ad owners and the GDPR controller, and picks ad unit ids for each ad network.
 * resolveUnitId takes a network key and an ADMOB_ unit id and translates the id through
 * networkToUnitMap. A network key with no entry gets the ADMOB_ id unchanged. When IS_TESTING is
 * true, the id is first swapped for its test counterpart from admobUnitIdToTestIdMap.
 * getToUseMyTargetNetwork decides from build, store, license and a remote flag whether the
 * "myTarget" network applies.
 */
package yo.lib.mp.model

import core.BuildInfo
import j6.GdprController
import j6.InterstitialOwner
import j6.NativeSplashOwner
import j6.RewardedVideoOwner

class YoAdvertising {

    @JvmField
    var gdprController: GdprController? = null
    /**
     * These three lateinit owners must be assigned before first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var interstitialOwner: InterstitialOwner
    lateinit var rewardedVideoOwner: RewardedVideoOwner
    lateinit var nativeSplashOwner: NativeSplashOwner

    fun resolveUnitId(networkId: String, admobBannerId: String): String {
        val unitIdToSlotIdMap = YoAdvertising.networkToUnitMap[networkId]
        if (YoAdvertising.IS_TESTING) {
            // In testing, every id passed in must have a test mapping, or checkNotNull throws.
            val testId = checkNotNull(YoAdvertising.admobUnitIdToTestIdMap[admobBannerId])
            if (unitIdToSlotIdMap == null) {
                return testId
            }
            // For example, "huawei" with ADMOB_BANNER_ID goes to ADMOB_TEST_BANNER_ID and then to
            // HUAWEI_TEST_BANNER_ID. If the test id has no slot in that network, it falls through
            // and the original non-test id is looked up below.
            val testSlotId = unitIdToSlotIdMap[testId]
            if (testSlotId != null) {
                return testSlotId
            }
        }
        // An unknown network key, one that is neither "huawei" nor "myTarget", returns the given
        // id unchanged.
        if (unitIdToSlotIdMap == null) {
            return admobBannerId
        }
        // An id missing from a known network's map throws here. For example, "huawei" with
        // ADMOB_NATIVE_LOCATION_SEARCH_ID, or "myTarget" with ADMOB_INTERSTITIAL_ID.
        return checkNotNull(unitIdToSlotIdMap[admobBannerId])
    }

    fun getToUseMyTargetNetwork(): Boolean {
        // && binds tighter than ||. This reads as: (Russian build on any store but HUAWEI, or the
        // PLAY_STORE store), and a Russian user, and the remote "ru_ads" flag on.
        return (BuildInfo.isRussianBuild && YoModel.store !== Store.HUAWEI || YoModel.store === Store.PLAY_STORE) && YoModel.licenseManager.isRussianUser && YoModel.remoteConfig.getBoolean("ru_ads")
    }


    companion object {
        const val ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001"
        const val ADMOB_BANNER_RADAR_ID = "ca-app-pub-0000000000000000/0000000002"
        const val ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000003"
        const val ADMOB_APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000004"
        const val ADMOB_POST_SPLASH_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000005"
        const val ADMOB_LANDSCAPE_REWARDED_VIDEO_ID = "ca-app-pub-0000000000000000/0000000006"
        const val ADMOB_EXIT_NATIVE_ID = "ca-app-pub-0000000000000000/0000000007"
        const val ADMOB_NATIVE_LOCATION_SEARCH_ID = "ca-app-pub-0000000000000000/0000000008"
        const val ADMOB_PUBLISHER_ID = "pub-0000000000000000"
        const val ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
        const val ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
        const val ADMOB_TEST_APP_OPEN_ID = "ca-app-pub-3940256099942544/3419835294"
        const val ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"
        const val ADMOB_TEST_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"
        const val HUAWEI_BANNER_ID = "huawei_banner_id"
        const val HUAWEI_INTERSTITIAL_ID = "huawei_interstitial_id"
        const val HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID = "huawei_rewarded_id"
        const val HUAWEI_EXIT_NATIVE_ID = "huawei_exit_native_id"
        const val HUAWEI_TEST_BANNER_ID = "testw6vs28auh3"
        const val HUAWEI_TEST_INTERSTITIAL_ID = "testb4znbuh3n2"
        const val HUAWEI_TEST_REWARDED_ID = "testx9dtjwj8hp"
        const val HUAWEI_TEST_NATIVE_ID = "testy63txaom86"
        /**
         * The "myTarget" slot ids are Ints and are turned into strings with toString when
         * networkToUnitMap is built.
         */
        const val MY_TARGET_BANNER_SLOT_ID = 380512
        const val MY_TARGET_BANNER_SLOT_ID_1 = 380512
        const val MY_TARGET_REWARDED_SLOT_ID = 389934
        const val MY_TARGET_NATIVE_SLOT_ID = 389931
        const val MY_TARGET_NATIVE_SLOT_ID_1 = 389931
        const val MY_TARGET_NATIVE_LOCATION_SEARCH_ID = 492817
        const val MY_TARGET_NATIVE_SLOT_ID_2 = 492817
        const val MY_TARGET_TEST_REWARDED_SLOT_ID = 45101
        const val MY_TARGET_TEST_NATIVE_SLOT_ID = 6590
        const val MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID = 794557
        /**
         * When true, resolveUnitId swaps in test ids before the network lookup.
         */
        @JvmField
        val IS_TESTING = false
        /**
         * Keyed first by network, then by ADMOB_ id. Both banner ids share one slot in each
         * network. "huawei" has no app-open, post-splash or location-search entry. "myTarget" has
         * no interstitial or app-open entry, so resolveUnitId throws for those.
         */
        val networkToUnitMap: Map<String, Map<String, String>> = mapOf("huawei" to mapOf(YoAdvertising.ADMOB_BANNER_ID to YoAdvertising.HUAWEI_BANNER_ID, YoAdvertising.ADMOB_BANNER_RADAR_ID to YoAdvertising.HUAWEI_BANNER_ID, YoAdvertising.ADMOB_INTERSTITIAL_ID to YoAdvertising.HUAWEI_INTERSTITIAL_ID, YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to YoAdvertising.HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID, YoAdvertising.ADMOB_EXIT_NATIVE_ID to YoAdvertising.HUAWEI_EXIT_NATIVE_ID, YoAdvertising.ADMOB_TEST_BANNER_ID to YoAdvertising.HUAWEI_TEST_BANNER_ID, YoAdvertising.ADMOB_TEST_INTERSTITIAL_ID to YoAdvertising.HUAWEI_TEST_INTERSTITIAL_ID, YoAdvertising.ADMOB_TEST_REWARDED_ID to YoAdvertising.HUAWEI_TEST_REWARDED_ID, YoAdvertising.ADMOB_TEST_NATIVE_ID to YoAdvertising.HUAWEI_TEST_NATIVE_ID), "myTarget" to mapOf(YoAdvertising.ADMOB_BANNER_ID to YoAdvertising.MY_TARGET_BANNER_SLOT_ID_1.toString(), YoAdvertising.ADMOB_BANNER_RADAR_ID to YoAdvertising.MY_TARGET_BANNER_SLOT_ID_1.toString(), YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to YoAdvertising.MY_TARGET_REWARDED_SLOT_ID.toString(), YoAdvertising.ADMOB_EXIT_NATIVE_ID to YoAdvertising.MY_TARGET_NATIVE_SLOT_ID_1.toString(), YoAdvertising.ADMOB_NATIVE_LOCATION_SEARCH_ID to YoAdvertising.MY_TARGET_NATIVE_SLOT_ID_2.toString(), YoAdvertising.ADMOB_TEST_BANNER_ID to YoAdvertising.MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID.toString(), YoAdvertising.ADMOB_TEST_REWARDED_ID to YoAdvertising.MY_TARGET_TEST_REWARDED_SLOT_ID.toString(), YoAdvertising.ADMOB_TEST_NATIVE_ID to YoAdvertising.MY_TARGET_TEST_NATIVE_SLOT_ID.toString()))
        /**
         * Several real ids share one test id; for example, both banner ids map to
         * ADMOB_TEST_BANNER_ID. No test id is itself a key, so passing a test id while IS_TESTING
         * is true throws.
         */
        val admobUnitIdToTestIdMap: Map<String, String> = mapOf(YoAdvertising.ADMOB_BANNER_ID to YoAdvertising.ADMOB_TEST_BANNER_ID, YoAdvertising.ADMOB_BANNER_RADAR_ID to YoAdvertising.ADMOB_TEST_BANNER_ID, YoAdvertising.ADMOB_INTERSTITIAL_ID to YoAdvertising.ADMOB_TEST_INTERSTITIAL_ID, YoAdvertising.ADMOB_APP_OPEN_ID to YoAdvertising.ADMOB_TEST_APP_OPEN_ID, YoAdvertising.ADMOB_POST_SPLASH_INTERSTITIAL_ID to YoAdvertising.ADMOB_TEST_INTERSTITIAL_ID, YoAdvertising.ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to YoAdvertising.ADMOB_TEST_REWARDED_ID, YoAdvertising.ADMOB_EXIT_NATIVE_ID to YoAdvertising.ADMOB_TEST_NATIVE_ID, YoAdvertising.ADMOB_NATIVE_LOCATION_SEARCH_ID to YoAdvertising.ADMOB_TEST_NATIVE_ID)
    }
}
