/*
 * Holds the app's general settings and one-time markers as an options node, with two child nodes
 * registered in init. Most properties are observable delegates that report each change to
 * invalidateOnChange. seenFeatures is a plain set, so markFeatureSeen calls invalidate() itself
 * when an id is new. doReadJson replaces every field from the JSON, using defaults for missing
 * keys, and doWriteJson writes them back under the same keys. The rate-click time feeds two
 * checks: whether rating is still needed, and whether a past tap is older than a week.
 */
package yo.lib.mp.model.options

import kotlin.properties.Delegates

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import rs.lib.mp.json.JsonUtil
import time.TimeUtil

/**
 * The app's general options: what the user chose in the settings screens, and what the app has
 * already shown or done once.
 */
object GeneralOptions : OptionsNode("general") {
    object HaveFun : OptionsNode("haveFun") {
        /**
         * Defaults to true here and in doReadJson, so a missing key leaves the feature on.
         */
        var isEnabled: Boolean by Delegates.observable(true) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        override fun doReadJson(json: JsonObject?) {
            isEnabled = JsonUtil.getBoolean(json, "enabled", true)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putBoolean(parent, "enabled", isEnabled)
        }
    }

    /**
     * The reminder that payment in the store is back: days left and when it was last shown.
     */
    object PaymentIsBackSoonRuGuide : OptionsNode("paymentIsBackSoonRuGuide") {
        /**
         * Both fields start at 0 and are written with putLong. The countdown is narrowed back to
         * Int on read.
         */
        var countdown: Int by Delegates.observable(0) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        var timestamp: Long by Delegates.observable(0L) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

        override fun doReadJson(json: JsonObject?) {
            countdown = JsonUtil.getInt(json, "countdown", 0)
            timestamp = JsonUtil.getLong(json, "timestamp", 0L)
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            JsonUtil.putLong(parent, "countdown", countdown.toLong())
            JsonUtil.putLong(parent, "timestamp", timestamp)
        }
    }

    /**
     * Exposes the child nodes registered in init.
     */
    val haveFun = HaveFun
    val paymentIsBackSoonRuGuide = PaymentIsBackSoonRuGuide

    var toShowExitConfirmation: Boolean by Delegates.observable(true) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    var toSkipPostSplashInterstitial: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    var toAnimatePhotoLandscapes: Boolean by Delegates.observable(true) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    /**
     * Stored in minutes as an Int and written as a Long.
     */
    var gmtCorrectionMinutes: Int by Delegates.observable(0) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    /**
     * The app version first installed; null until the first launch has stored it.
     */
    var installVersion: String? by Delegates.observable(null) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    /**
     * These flags are stored under shorter keys ("photoLandscapesUpgraded_2_4",
     * "regionsUpgraded_2_7"), so renaming a property does not change what is read.
     */
    var werePhotoLandscapesUpgradedForYoWindow_2_4: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    var wereRegionsUpgradedForYoWindow_2_7: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    var isTutorialSwipeDownComplete: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }
    var isTutorialSwipeDownCancelled: Boolean by Delegates.observable(false) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    /**
     * When the user last tapped the menu's rate item, 0 for never.
     */
    private var rateClickedTime: Long by Delegates.observable(0L) { property, oldValue, newValue -> invalidateOnChange(property, oldValue, newValue) }

    /**
     * Insertion order is kept, so the written array lists ids in the order they were first marked.
     * A duplicate id is ignored.
     */
    private val seenFeatures = LinkedHashSet<String>()

    init {
        addChild(haveFun)
        addChild(paymentIsBackSoonRuGuide)
    }

    /**
     * Reads the in-memory set, which doReadJson fills.
     */
    fun wasFeatureSeen(id: String): Boolean = seenFeatures.contains(id)

    /**
     * The user has not been to the store's rating yet.
     */
    val isRateRequired: Boolean
        get() = TimeUtil.isUnset(rateClickedTime)

    /**
     * The rate item was never tapped, or longer ago than [RATE_CLICK_LIFETIME_MS].
     */
    val isRateClickedExpired: Boolean
        get() = TimeUtil.isUnset(rateClickedTime) || TimeUtil.now() - rateClickedTime > RATE_CLICK_LIFETIME_MS

    /**
     * The time is stored as given. With a tap at time T, isRateClickedExpired becomes true once
     * now passes T + 604,800,000 ms (7 × 24 × 60 × 60 × 1000).
     */
    fun setRateClickedGmt(gmt: Long) {
        rateClickedTime = gmt
    }

    /**
     * The version code the app was first installed with, 0 when not known.
     */
    fun getInstallVersionCode(): Int = installVersion?.toIntOrNull() ?: 0

    /**
     * The user found the landscape button.
     */
    fun landscapeButtonTapped() = markFeatureSeen("landscapeButton")

    /**
     * add() returns false for an id already present, so marking the same id twice invalidates only
     * once.
     */
    fun markFeatureSeen(id: String) {
        if (seenFeatures.add(id)) invalidate()
    }

    /**
     * Every field is assigned, and missing keys take the declared defaults. This keeps a partial
     * JSON from leaving older values behind.
     */
    override fun doReadJson(json: JsonObject?) {
        toShowExitConfirmation = JsonUtil.getBoolean(json, "showExitConfirmation", true)
        toSkipPostSplashInterstitial = JsonUtil.getBoolean(json, "skipPostSplashInterstitial", false)
        toAnimatePhotoLandscapes = JsonUtil.getBoolean(json, "animatePhotoLandscapes", true)
        gmtCorrectionMinutes = JsonUtil.getInt(json, "gmtCorrectionMinutes", 0)
        // Kept as raw text. getInstallVersionCode turns it into a number only when it parses
        // whole: "1.2" gives 0 and "123" gives 123.
        installVersion = JsonUtil.getString(json, "installVersion")
        werePhotoLandscapesUpgradedForYoWindow_2_4 = JsonUtil.getBoolean(json, "photoLandscapesUpgraded_2_4", false)
        wereRegionsUpgradedForYoWindow_2_7 = JsonUtil.getBoolean(json, "regionsUpgraded_2_7", false)
        isTutorialSwipeDownComplete = JsonUtil.getBoolean(json, "tutorialSwipeDownComplete", false)
        isTutorialSwipeDownCancelled = JsonUtil.getBoolean(json, "tutorialSwipeDownCancelled", false)
        // Read from the "rateClickedGmt" key, with 0 when absent.
        rateClickedTime = JsonUtil.getLong(json, "rateClickedGmt", 0L)
        // Cleared before refilling. Only string primitives are taken, so a number or object in the
        // array is dropped.
        seenFeatures.clear()
        JsonUtil.getArray(json, "seenFeatures")?.forEach { element ->
            (element as? JsonPrimitive)?.takeIf { it.isString }?.let { seenFeatures.add(it.content) }
        }
    }

    /**
     * Writes the same keys doReadJson reads, so a write followed by a read restores every field.
     */
    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonUtil.putBoolean(parent, "showExitConfirmation", toShowExitConfirmation)
        JsonUtil.putBoolean(parent, "skipPostSplashInterstitial", toSkipPostSplashInterstitial)
        JsonUtil.putBoolean(parent, "animatePhotoLandscapes", toAnimatePhotoLandscapes)
        JsonUtil.putLong(parent, "gmtCorrectionMinutes", gmtCorrectionMinutes.toLong())
        JsonUtil.putString(parent, "installVersion", installVersion)
        JsonUtil.putBoolean(parent, "photoLandscapesUpgraded_2_4", werePhotoLandscapesUpgradedForYoWindow_2_4)
        JsonUtil.putBoolean(parent, "regionsUpgraded_2_7", wereRegionsUpgradedForYoWindow_2_7)
        JsonUtil.putBoolean(parent, "tutorialSwipeDownComplete", isTutorialSwipeDownComplete)
        JsonUtil.putBoolean(parent, "tutorialSwipeDownCancelled", isTutorialSwipeDownCancelled)
        JsonUtil.putLong(parent, "rateClickedGmt", rateClickedTime)
        // Written directly rather than through JsonUtil, as an array in the set's insertion order.
        parent["seenFeatures"] = JsonArray(seenFeatures.map { JsonPrimitive(it) })
    }

    /**
     * A tap on the rate item keeps it in the menu for a week, in case the store did not open.
     */
    private const val RATE_CLICK_LIFETIME_MS = 7 * 24 * 60 * 60 * 1000L
}
