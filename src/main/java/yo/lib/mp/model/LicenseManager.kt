/*
 * Holds the license state: whether the user is unlimited, the trial timing, and the Russian-user
 * flag that sale mode and ad-network choice read. start() computes the origin flag, subscribes to
 * billing subscription changes and runs a first unlimited check. Unless the edition is UNLIMITED,
 * billingModel must be set before start(), because updateUnlimited() asserts it is non-null.
 * onChange is dispatched with null when isUnlimited changes or the trial restarts. The trial start
 * is a GMT timestamp, round-tripped through readJson and writeJson.
 */
package yo.lib.mp.model

import time.TimeUtil
import core.BuildInfo as BuildFlags
import core.ThreadHub
import kotlinx.serialization.json.JsonElement
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import rs.lib.mp.event.SubscriptionEvent
import rs.lib.mp.json.JsonUtil
import x6.Translator as LocaleUtil
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

class LicenseManager {
    @JvmField
    var billingModel: IBillingModel? = null
    /**
     * Refreshed by updateUserOrigin(). canUnlockForPeople and isSaleMode read it.
     */
    var isRussianUser = false
    var isUnlimited = false
    /**
     * Trial start timestamp. resetTrialStart sets it to now, discardTrial sets -1, and readJson
     * loads it. Whether it is unset is judged by TimeUtil.isUnset.
     */
    var trialStartGmt = 0L
    @JvmField
    var onChange = EventStream<Any?>()


    private fun computeIsRussianUser(): Boolean {
        val cityId = YoModel.locationManager.resolveHomeId()
        val info: LocationInfo = LocationInfoCollection.get(cityId)
        val isRuStore = YoModel.store === Store.PLAY_STORE || BuildFlags.isRussianBuild
        val userLang = LocaleUtil.languageCode(LocaleUtil.currentLocale())
        // True only for a qualifying store or build, and then either a Russian home location, or
        // the "ru" language with a home location outside the CIS group. For example, "ru" language
        // with a home in a CIS country other than Russia gives false.
        return isRuStore && (userLang == "ru" && (!info.isCis() || info.isRussia()) || info.isRussia())
    }

    private fun findTrialAgeDays(): Long {
        if (TimeUtil.isUnset(this.trialStartGmt)) {
            // -1 means no trial. isTrial treats any negative age as not in trial.
            return -1
        }
        return TimeUtil.daysBetween(TimeUtil.now(), this.trialStartGmt)
    }

    val canUnlockForPeople: Boolean
        get() = this.isRussianUser && YoModel.remoteConfig.canUnlockForRu

    fun allNativeLandscapesAllowed(): Boolean {
        val info = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        // Evaluated against the home location's local date, using its own time zone.
        return info.isNotableDate(TimeUtil.localDate(info.timeZone), 4)
    }

    fun discardTrial() {
        // Unlike resetTrialStart, this does not dispatch onChange.
        this.trialStartGmt = -1
    }

    val discountSaleFeatureId: String?
        get() {
            if (!isSaleMode) {
                return null
            }
            val nowMoment = TimeUtil.today()
            // The key includes year and month, so each calendar month of a sale gets a distinct
            // feature id.
            return "discountSale_" + TimeUtil.yearOf(nowMoment).toString() + "/" + TimeUtil.monthOf(nowMoment)
        }

    val isFree: Boolean
        get() = !this.isUnlimited

    val isNoAdsPurchased: Boolean
        get() = this.isUnlimited

    val isSaleMode: Boolean
        get() = YoModel.remoteConfig.discountPercent > 0 && !this.canUnlockForPeople

    fun isSubscriptionPowered(): Boolean {
        return YoModel.edition == Edition.FREE && (YoModel.store === Store.PLAY_STORE || YoModel.store === Store.BETA || YoModel.store === Store.HUAWEI)
    }


    fun isTrial(): Boolean {
        val trialAge = findTrialAgeDays()
        if (trialAge < 0) {
            return false
        }
        // The bound is inclusive: with TRIAL_DAYS 7, ages 0 through 7 count as trial and age 8
        // does not.
        return TRIAL_DAYS.toLong() - trialAge >= 0
    }

    fun readJson(element: JsonElement) {
        this.trialStartGmt = TimeUtil.toTimestamp(JsonUtil.get(element, "trialStartGmt"))
    }

    fun resetTrialStart() {
        this.trialStartGmt = TimeUtil.now()
        // Listeners are told even though isUnlimited did not change.
        this.onChange.dispatch(null)
    }


    fun start() {
        updateUserOrigin()
        // With billingModel null nothing is subscribed, and updateUnlimited below then throws
        // through checkNotNull unless the edition is UNLIMITED.
        this.billingModel?.onSubscriptionChange?.add(object : EventListener<SubscriptionEvent> {
            override fun onEvent(msg: SubscriptionEvent?) {
                updateUnlimited()
            }
        })
        updateUnlimited()
    }

    fun updateUnlimited() {
        var unlimitedFlag = (YoModel.edition == Edition.UNLIMITED)
        if (!unlimitedFlag) {
            // Precondition for non-UNLIMITED editions: a billing model must be present, or this
            // throws IllegalStateException.
            val billingModel = checkNotNull(this.billingModel)
            unlimitedFlag = billingModel.isUnlimitedSubscribed() || billingModel.isUnlockedForPeople()
        }
        // onChange fires only on a real transition, so repeated subscription events with no change
        // dispatch nothing.
        if (this.isUnlimited == unlimitedFlag) {
            return
        }
        this.isUnlimited = unlimitedFlag
        this.onChange.dispatch(null)
    }


    fun updateUserOrigin() {
        this.isRussianUser = computeIsRussianUser()
    }

    val limitedDaysCount = -1

    fun writeJson(map: MutableMap<String, JsonElement>) {
        // Must be called on the main thread.
        ThreadHub.getMainThread().checkThread()
        JsonUtil.put(map, "trialStartGmt", TimeUtil.fromTimestamp(this.trialStartGmt))
    }

    companion object {
        const val TRIAL_DAYS = 7
        const val REWARDED_VIDEO_LANDSCAPE_TRIAL_DAY_COUNT = 3
    }
}
