/*
 * Hosts the landscape window on Android: it binds the window's UI handlers to the main fragment,
 * runs start, pause, resume and dispose, drives ads and sound, and refreshes weather when the user
 * returns. The constructor only registers handler lambdas. Those lambdas run later and mostly cast
 * fragment to MainFragment, so a subclass must assign fragment before any handler fires. Work on
 * the landscape stage is posted through getThreadController() and checks isDisposed() first, while
 * Android UI work is posted to ThreadHub's main thread. Controllers are created lazily on first
 * use, then disposed and cleared in dispose().
 */
package app.host

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import yo.lib.mp.model.options.SoundOptions
import core.Analytics
import core.CrashReporter
import device.DeviceInfo
import core.Log
import core.ThreadHub
import core.MpRunnable
import time.TimeUtil
import controller.LandscapeSelectionRequest
import controller.PermissionController
import controller.WeatherFeatures
import controls.ViewController
import engine.BaseWindow
import engine.IntCallback
import features.Features
import x6.Translator
import permission.PermissionCallback
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import screen.WindowScreen
import rs.lib.mp.event.EventStream
import sound.SoundManager
import text.TextUtil
import threading.ThreadAssert
import common.AnalyticsCategory
import trial.TrialGuide
import app.home.IntentLocationParser
import j8.GuideActivityHost
import rs.lib.mp.thread.ThreadController
import ui.LandscapeOrganizer
import ui.LaunchIntents
import app.home.MainFragment
import app.home.MainDialogController
import app.ui.DialogController
import yo.lib.mp.gl.landscape.core.LandscapeView
import ui.WindowBridge
import yo.app.AndroidWindowPreloadTask
import yo.app.R
import yo.app.view.ads.InterstitialController
import yo.app.view.ads.MainWindowBannerController
import yo.app.view.ads.NativeInterstitialController
import yo.lib.android.SimpleMenuAdapter
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.weather.CurrentWeather
import yo.lib.mp.model.location.weather.ForecastWeather
import yo.lib.mp.model.options.AdsSettings
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.weather.part.Precipitation

/**
 * Abstract host. Subclasses must assign fragment and container and implement the permission,
 * UI-mode and guide hooks declared at the end of the class.
 */
@SuppressLint("RtlHardcoded")
abstract class LandscapeWindow(
    val context: Context,
    val androidView: View,
    clientItem: String,
) : BaseWindow(clientItem) {
    /**
     * Set by requestSplashAd and read in doStart. showSplashAd clears it, so one request leads to
     * at most one splash ad.
     */
    private var splashAdRequested = false
    /**
     * Null until the soundManager getter first runs.
     */
    private var soundManagerInstance: SoundManager? = null
    private var viewControllerInstance: ViewController? = null
    /**
     * Assigned only by startBannerAds, which startAds calls.
     */
    private var bannerController: MainWindowBannerController? = null
    /**
     * Created by ensureInterstitialController; dispose() disposes it and sets it back to null.
     */
    private var interstitialController: InterstitialController? = null
    /**
     * Created by nativeSplashController, which needs a MainFragment.
     */
    private var nativeInterstitialController: NativeInterstitialController? = null
    /**
     * Lateinit, so any handler or method that reads it before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: Fragment
        protected set
    lateinit var container: ViewGroup
    private var hostLoaded = false
    /**
     * Dispatched with null by onHostLoaded.
     */
    val hostLoadedSignal = EventStream<Any?>()
    val readySignal = EventStream<Any?>()
    /**
     * requestRestart dispatches it with null.
     */
    private val restartSignal = EventStream<Any?>()
    var landscapeId: String? = null
    var landscapeSignal = EventStream<Any?>()

    /**
     * doPreloadFinish applies its date and time to the moment, but only when they are non-zero;
     * zero means no override.
     */
    var momentOverride = IntentLocationParser()

    // While set, weather reloads on user entrance are skipped until this time has passed
    private var lastTouchTime = -1L

    /**
     * Lazy getter: the first access creates the controller and caches it in the backing field.
     * After dispose() clears the field, the next access creates a fresh one.
     */
    val permissionUi: PermissionController
        get() = permissionUiInstance ?: PermissionController(this).also { permissionUiInstance = it }
    val trialGuide: TrialGuide
        get() = trialGuideInstance ?: TrialGuide(this).also { trialGuideInstance = it }
    val weatherFeatures: WeatherFeatures
        get() = weatherFeaturesInstance ?: WeatherFeatures(this).also { weatherFeaturesInstance = it }
    private var permissionUiInstance: PermissionController? = null
    private var trialGuideInstance: TrialGuide? = null
    private var weatherFeaturesInstance: WeatherFeatures? = null

    /**
     * Only the lambdas are registered here; their bodies run when the UI fires them. By then
     * fragment must be set, and for most handlers it must be a MainFragment or the cast throws.
     */
    init {
        getUiHandlers().setOnLandscapeButton {
            // A tap that arrives while the activity is finishing is dropped, before the fragment
            // cast can run.
            if (isFinishing()) {
                return@setOnLandscapeButton
            }
            val uiController = fragment as MainFragment
            // On TV and leanback devices the in-app landscape list opens instead, without logging
            // analytics or touching the options.
            if (DeviceInfo.isTv || DeviceInfo.isLeanback) {
                uiController.showLandscapes()
                return@setOnLandscapeButton
            }
            val parameters = HashMap<String, String>()
            parameters["name"] = "button_open_landscape"
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, parameters)
            // The tap is recorded in the options, and apply() runs only after that change so the
            // flag is included.
            GeneralOptions.landscapeButtonTapped()
            YoModel.options.apply()
            LandscapeOrganizer.open(uiController.mainActivity)
        }

        getUiHandlers().setOnProButton {
            val uiController = fragment as MainFragment
            // The purchase screen opens first. Only afterwards is the sale feature marked as seen.
            uiController.getPurchaseController().open()

            var license = YoModel.licenseManager
            val saleFeatureId = license.discountSaleFeatureId
            // isDiscountSale is true once the sale feature has already been seen. For a free user
            // in sale mode with an unseen id, the first tap marks it and later taps skip the mark.
            val isDiscountSale = saleFeatureId != null && GeneralOptions.wasFeatureSeen(saleFeatureId)
            if (YoModel.isFree
                && license.isSaleMode
                && !isDiscountSale
                && saleFeatureId != null) {
                GeneralOptions.markFeatureSeen(saleFeatureId)
            }
        }

        getUiHandlers().setOnShareButton {
            (fragment as MainFragment).openShare()
        }

        getUiHandlers().setOnRadarButton {
            (fragment as MainFragment).openRadar()
            // The radar feature is marked as seen only after the radar is opened.
            GeneralOptions.markFeatureSeen("radar")
        }

        getUiHandlers().setOnLocationSearchButton{
            (fragment as MainFragment).openLocationSearch()
        }

        getUiHandlers().setOnHelpButton {
            val uiController = fragment as MainFragment
            uiController.openHelp()
        }

        // Builds the dialog on the activity rather than the plain context. The message uses the
        // localized text and falls back to the details when that is null.
        getUiHandlers().setOnError { e: RsError ->
            val builder = androidx.appcompat.app.AlertDialog.Builder(activityOf())
            builder.setTitle(Translator.get("Error"))
            builder.setMessage(e.getLocalizedText() ?: e.getDetails())
            builder.create().show()
        }

        // Returns true, meaning handled, only on TV or leanback after the list is shown. Otherwise
        // it returns false and the caller handles the request.
        getUiHandlers().setLandscapesRequestHandler {
            if (DeviceInfo.isTv || DeviceInfo.isLeanback) {
                val uiController = fragment as MainFragment
                uiController.showLandscapes()
                true
            } else {
                false
            }
        }

        getUiHandlers().setOnEggHuntWon {
            var title = Translator.get("You have found all the eggs!")
            // trimIndent drops the blank first and last lines, which leaves the translated "Good
            // job." line followed by a newline. The reward line below is therefore separated by a
            // blank line.
            var text = """
            ${Translator.get("Good job.")}
            
            """.trimIndent()
            // Only free licences get the reward line. The day count is passed to the format as the
            // string "7".
            if (YoModel.licenseManager.isFree) {
                text += "\n" + Translator.get("Your reward") + " - " + Translator.format("No advertising for {0} days", "7")
            }
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.top_image_dialog_layout, null)
            val titleView = view.findViewById<TextView>(R.id.title)
            titleView.text = title
            val descriptionView = view.findViewById<TextView>(R.id.description)
            descriptionView.text = text
            builder.setView(view).setCancelable(true)
            val dialog = builder.create()!!
            val button = view.findViewById<Button>(R.id.button)
            button.setOnClickListener { dialog.dismiss() }
            val imageView = view.findViewById<ImageView>(R.id.image)
            // The image is loaded from the fragment's resources, so the fragment must be attached.
            val drawable = ResourcesCompat.getDrawable(fragment.resources, R.drawable.egg_hunt_512, null)
            imageView.setImageDrawable(drawable)
            imageView.setOnClickListener { dialog.dismiss() }
            // The image is hidden only in landscape orientation on a small screen. In portrait, or
            // on a larger screen, it is shown.
            imageView.visibility = if (getOrientation() == Configuration.ORIENTATION_PORTRAIT || !DeviceInfo.isSmallScreen()) View.VISIBLE else View.GONE
            // Touches outside the dialog are ignored. It closes through the button, a tap on the
            // image, or back, since it stays cancelable.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        getUiHandlers().setOnHint { message: String ->
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder
                .setTitle(Translator.get("Idea"))
                .setMessage(message)
                .setCancelable(true)
            builder.create().show()
        }

        getUiHandlers().setOnEggHuntReplay {
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder
                .setTitle(Translator.get("Easter egg hunt"))
                .setMessage(Translator.get("Play again?"))
                .setCancelable(true)
            // Only the positive button is set, so dismissing the dialog in any other way leaves
            // the hunt as it is.
            builder.setPositiveButton(Translator.get("Yes")) { dialog, which ->
                val parameters = HashMap<String, String>()
                parameters["action"] = "restart"
                Analytics.logEvent("eggHunt", parameters)
                // The restart runs on the stage thread and is skipped if the window was disposed
                // while the dialog was open.
                getThreadController().post {
                    if (isDisposed()) {
                        return@post
                    }
                    // The egg hunt is reached through the landscape host's context on the
                    // landscape panel.
                    val stage = getWindowScreen().getLandscapePanel().landscapeHost.context
                    stage.eggHunt.restart()
                }
            }
            val dialog = builder.create()!!
            dialog.show()
        }
        getUiHandlers().setOnFootballWon {
            val title = Translator.get("Football")
            var text = """
            ${Translator.get("You won!")}
            
            """.trimIndent()

            if (YoModel.licenseManager.isFree) {
                text += "\n" + Translator.get("Your reward") + " - " + Translator.format("No advertising for {0} days", "7")
            }
            // Same reward rule as the egg hunt, but as a plain message dialog with an OK button.
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            builder
                .setTitle(title)
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()!!
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        // Debug menu that rewrites the precipitation of the debug weather in place.
        getUiHandlers().setOnDebugPrecipitation {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.simple_list_layout, null)
            val listView = view.findViewById<View>(R.id.list) as ListView
            val precipitationItems = arrayOf(
                SimpleMenuAdapter.Item("default", "default"),
                SimpleMenuAdapter.Item("light", "light"),
                SimpleMenuAdapter.Item("regular", "regular"),
                SimpleMenuAdapter.Item("heavy", "heavy"),
            )
            listView.adapter = SimpleMenuAdapter(
                context,
                R.layout.simple_list_item,
                R.id.simple_list_item,
                precipitationItems
            )
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, container: View?, index: Int, id: Long ->
                val item = listView.adapter.getItem(index) as SimpleMenuAdapter.Item
                val state = item.value
                val weatherController = getLocationManager().getMomentModel().weatherController
                // Throws if no debug weather is set on the moment's weather controller.
                val weather = weatherController.debugWeather ?: throw IllegalStateException("Required value was null.")
                val precipitation: Precipitation = weather.sky.precipitation
                // "default" sets the error to "notProvided" and leaves mode and intensity
                // unchanged. Any other item clears the error and sets the intensity. For example,
                // picking "heavy" while the mode is null gives mode "snow", intensity "heavy" and
                // error null.
                precipitation.error = if (TextUtil.equal(state, "default")) "notProvided" else null
                if (!TextUtil.equal(state, "default")) {
                    if (precipitation.mode == null) {
                        precipitation.mode = "snow"
                    }
                    precipitation.intensity = state
                }
                // The weather controller is invalidated on the stage thread so that the change
                // takes effect there.
                getThreadController().post { weatherController.invalidate() }
            }
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            builder.create().show()
        }
        // Maps the setting to a list row: -1 checks "Default" at index 0, and values 1 to 5 check
        // the row with the same index. Picking "Default" reports -1 back; picking "3" reports 3.
        getUiHandlers().setOnDebugParallaxQuality { value: Int, callback: IntCallback ->
            val items = arrayOf<CharSequence>("Default", "1", "2", "3", "4", "5")
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Parallax quality")
            builder.setSingleChoiceItems(items, if (value == -1) 0 else value) { dialog, item ->
                callback.onResult(if (item == 0) -1 else item)
                dialog.dismiss()
            }
            builder.create().show()
        }
        // Forces portrait on the hosting activity until the unlock handler below restores the
        // user's orientation setting.
        getUiHandlers().setOnLockPortrait {
            fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        getUiHandlers().setOnUnlockOrientation {
            fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
        // Messages go through the main fragment's message presenter rather than through a dialog
        // built here.
        getUiHandlers().setOnMessage { title: String, message: String ->
            (fragment as MainFragment).getMessagePresenter().show(title, message)
        }
    }

    /**
     * requireActivity throws if the fragment is not attached to an activity.
     */
    fun activityOf(): Activity = fragment.requireActivity()

    fun getWindowScreen(): WindowScreen = getScreen()

    fun currentInterstitialController(): InterstitialController? = interstitialController

    /**
     * Read from the context's resources, so it reflects the current configuration: either
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    fun getOrientation(): Int {
        return context.resources.configuration.orientation
    }

    /**
     * The checks run in order. The debug switch suppresses. Mode 1 with a pending landscape
     * selection suppresses. An available native ad means no suppression and skips the timeout
     * check. Otherwise the ad is suppressed within the timeout after the buy-unlimited timestamp;
     * for example, with timestamp T and a timeout of 3600 s, it is suppressed until T + 3,600,000
     * ms.
     */
    private fun isSplashAdSuppressed(): Boolean {
        if (DebugOptions.isSplashAdsDisabled) {
            return true
        }

        if (getMode() == 1 && getLandscapeSelector().getPendingRequest() != null) {
            return true
        }

        val nativeSplashOwner = YoModel.ad.nativeSplashOwner
        if (nativeSplashOwner.hasNativeAd()) return false

        val timestamp = AdsSettings.INSTANCE.getPsiBuyUnlimitedTimestamp()
        val timeOutSec = YoModel.remoteConfig.getLong("psi_buy_unlimited_timeout_sec")
        if (!TimeUtil.isUnset(timestamp) && TimeUtil.now() < timestamp + timeOutSec * 1000L) {
            return true
        }

        return false
    }

    /**
     * The renderer pauses at once on the calling thread. PauseHostAction reaches the main thread
     * only after a hop through the stage thread, and not at all if the window was disposed in
     * between.
     */
    override fun doPause() {
        getWindowScreen().getRenderer().setPaused(true)
        getThreadController().post {
            if (isDisposed()) {
                return@post
            }
            ThreadHub.getMainThread().post(PauseHostAction(this))
        }
    }

    /**
     * The media controller resumes before the renderer is unpaused.
     */
    override fun doResume() {
        getWindowScreen().getMediaController().onResume()
        getScreen().getRenderer().setPaused(false)
    }

    override fun doUserEntrance() {
        // Once the hold time set by handleIntent has passed, it is cleared so that refreshes can
        // run again.
        if (lastTouchTime != -1L && TimeUtil.now() > lastTouchTime) {
            lastTouchTime = -1L
        }
        if (isActive()) {
            refreshWeatherIfNeeded()
        }
    }

    override fun doStart() {
        // Must run on the main thread; checkThread asserts this.
        ThreadHub.getMainThread().checkThread()
        // Only mode 2 applies the saved sound volume at start.
        if (getMode() == 2) {
            val volume = SoundOptions.volume
            getSoundController().setVolume(volume)
        }
        updateLimitedDays()
        // dispose() removes this listener again.
        YoModel.licenseManager.onChange.add(licenseChangeListener)
        refreshWeatherIfNeeded()

        setBridge(WindowBridge(this))

        val options = GeneralOptions
        // One-time migrations for installs whose recorded install version code is below 461 or
        // 535. The flag is set before the digests are discarded, so each migration runs once even
        // if the same start meets both.
        if (options.getInstallVersionCode() < 461 && !options.werePhotoLandscapesUpgradedForYoWindow_2_4) {
            options.werePhotoLandscapesUpgradedForYoWindow_2_4 = true
            discardAllDigests()
        }
        if (options.getInstallVersionCode() < 535 && !options.wereRegionsUpgradedForYoWindow_2_7) {
            Log.info("Upgrading regions")
            options.wereRegionsUpgradedForYoWindow_2_7 = true
            discardAllDigests()
        }

        // The interstitial controller is started only in mode 1 and only when the debug options
        // leave splash ads enabled.
        if (getMode() == 1 && !DebugOptions.isSplashAdsDisabled) {
            ensureInterstitialController().start()
        }

        // A splash ad needs all of these: an earlier request, an activity that is not finishing, a
        // window that is not embedded, and no suppression rule in force.
        if (splashAdRequested && !isFinishing() && !isEmbedded() && !isSplashAdSuppressed()) {
            showSplashAd()
        }

        // Dispatched last, so listeners see the volume, bridge, migrations and ads already set up.
        startedSignal.dispatch(null)
    }

    /**
     * Returns false when the window is inactive so that the activity handles back itself.
     * Otherwise the navigation model decides whether it consumed the press.
     */
    fun onBackPressed(): Boolean {
        ThreadHub.getMainThread().checkThread()
        if (!isActive()) {
            return false
        }
        val model = getNavigation()
        return model.navigateBack()
    }

    override fun doStop() {}

    /**
     * A window that never launched goes straight to the base dispose.
     */
    override fun dispose() {
        if (BaseWindow.isDebug) Log.info("YoWindow.dispose(), this=$this")
        if (!isLaunched()) {
            super.dispose()
            return
        }
        // The location manager and the screen are disposed only if the window was initialized.
        if (isInitialized()) {
            getLocationManager().dispose()
        }
        // Each controller is disposed and its field set to null. A later lazy access then creates
        // a new one instead of reusing a disposed one.
        bannerController?.dispose()
        bannerController = null
        interstitialController?.dispose()
        interstitialController = null
        nativeInterstitialController?.dispose()
        nativeInterstitialController = null
        trialGuideInstance?.dispose()
        trialGuideInstance = null
        weatherFeaturesInstance?.dispose()
        weatherFeaturesInstance = null
        permissionUiInstance?.dispose()
        permissionUiInstance = null
        pixiResource?.dispose()
        pixiResource = null
        YoModel.licenseManager.onChange.remove(licenseChangeListener)
        if (isInitialized()) getWindowScreen().dispose();
        if (isSoundCreated()) getSoundController().dispose();

        // super.dispose() runs last, after every resource this class owns is released.
        clearLandscapeCache()
        super.dispose()
    }

    override fun doPreloadFinish() {
        val t = getPreloadTask() as AndroidWindowPreloadTask
        // A missing UI atlas is logged and reported, but preloading carries on.
        if (t.getUiAtlasTask().getAtlas() == null) {
            val error = IllegalStateException("uiAtlas is null")
            Log.error("uiAtlas is null")
            CrashReporter.report(error)
        }
        val landscape = t.getLandscape()
        // A landscape with no info stops the window. The exception message records the landscape's
        // state to help diagnosis.
        if (landscape.info == null) {
            throw IllegalStateException("landscape.info is null, landscape=$landscape, landscape.isDisposed()=${landscape.isDisposed()}, landscape.isInitialised()=${landscape.isInitialised()}")
        }
        val panel = getWindowScreen().getLandscapePanel()
        val holder = panel.getLandscapeHolder()
        // Advances the holder once per step; for example, a count of 3 calls advance() three
        // times.
        var step = 0
        val count = getAdvanceCount()
        while (step < count) {
            holder.advance()
            step++
        }

        // Selections from the holder open a landscape only when the fragment is a MainFragment.
        holder.setOnLandscapeSelected { id: String, preserve: Boolean ->
            if (fragment is MainFragment) {
                openLandscape(id, preserve)
            }
        }

        val image = holder.getAlarmButton()
        // The alarm tap does not open the alarm list directly; it posts StartAlarmListAction to
        // the main thread.
        image.onTap {
            ThreadHub.getMainThread().post(StartAlarmListAction(this))
        }
        val controller = getLocationManager().getMomentModel()
        val moment = controller.moment
        val momentOverride = this.momentOverride
        // A zero date or time leaves the moment's own value. commit() then applies whichever
        // overrides were set.
        if (momentOverride.date != 0L) moment.setLocalDay(momentOverride.date)
        if (momentOverride.time != 0L) moment.setLocalTime(momentOverride.time)
        moment.commit()
        prepareLandscapeLocation()
        // The session starts on the main thread after preloading, unless the window was disposed
        // first.
        ThreadHub.getMainThread().post {
            if (isDisposed()) return@post
            startSession(false)
        }
    }

    override fun doAfterStart() {}

    fun requestRestart() {
        restartSignal.dispatch(null)
    }

    fun handleIntent(intent: Intent) {
        // Each intent clears the hold. A weather intent then sets it 300,000 ms (five minutes)
        // ahead. For example, at time N it becomes N + 300,000, and user entrances before then
        // skip the weather refresh.
        lastTouchTime = -1L;
        if (LaunchIntents.isWeatherIntent(intent)) {
            lastTouchTime = TimeUtil.now() + 300000L
        }
    }

    /**
     * True when no display was ever recorded, or when strictly more than the timeout has passed
     * since it. For example, with timestamp T and 86,400 s, it becomes true after T + 86,400,000
     * ms.
     */
    fun isSplashAdDue(): Boolean {
        val now = TimeUtil.now()

        val timeoutSec = YoModel.remoteConfig.getLong("psi_display_timeout_sec")
        val settings = AdsSettings.INSTANCE
        val timestamp = settings.getPsiDisplayTimestamp()

        return TimeUtil.isUnset(timestamp) || now > timestamp + timeoutSec * 1000L
    }

    private fun prepareLandscapeLocation() {
    }

    /**
     * Starts only the banner ads. Interstitials are started by doStart and showSplashAd.
     */
    fun startAds() {
        startBannerAds()
    }

    /**
     * Marks the host as loaded and dispatches [hostLoadedSignal].
     */
    fun onHostLoaded() {
        if (BaseWindow.isDebug) Log.info("YoWindow.onHostLoaded()")
        hostLoaded = true
        hostLoadedSignal.dispatch(null)
    }

    abstract fun requestPermissions(permissions: Array<String>, callback: PermissionCallback)

    fun selectLandscape(nameOrNull: String?, inside: Boolean) {
        // Preconditions: main thread and a finished preload, otherwise it throws. A null name
        // returns silently.
        ThreadAssert.assertMainThread()
        if (!isPreloaded()) throw IllegalStateException("still preloading")
        if (nameOrNull == null) return
        // The check fails, with IllegalArgumentException, only when content landscapes are
        // unsupported and the name starts with "content".
        require(!(!Features.isContentLandscapeSupported() && nameOrNull.startsWith("content"))) {"content landscape is NOT supported at this level"}

        val controller = getLocationManager().getMainLocation()
        // The main location takes the selection synchronously. onLandscapeSelected runs later on
        // the stage thread, and is skipped if the window was disposed first.
        controller.mainSelectLandscape(nameOrNull)
        getThreadController().post(object : MpRunnable {
            override fun run() {
                if (isDisposed()) return
                onLandscapeSelected(nameOrNull, inside)
            }
        })
    }

    fun requestSplashAd(value: Boolean) {
        splashAdRequested = value
    }

    /**
     * Shows the native interstitial when a native ad is available, otherwise the Yo interstitial.
     */
    private fun showSplashAd()
    {
        // The display time is recorded and the request cleared before either ad opens, which feeds
        // isSplashAdDue.
        val settings = AdsSettings.INSTANCE
        settings.timestampPsiDisplay()
        splashAdRequested = false

        val nativeSplashOwner = YoModel.ad.nativeSplashOwner
        if (nativeSplashOwner.hasNativeAd()) {
            nativeSplashController().openDialog(splashClosedCallback)
        } else {
            ensureInterstitialController().showYoInterstitial(splashClosedCallback)
            // Only the interstitial path records the buy-unlimited time that isSplashAdSuppressed
            // checks.
            settings.timestampPsiBuyUnlimited()
        }
    }

    /**
     * Passes the license's limited days count to the weather controller.
     */
    private fun updateLimitedDays() {
        // Read on the calling thread and applied on the stage thread, unless the window was
        // disposed in between.
        val daysCount = YoModel.licenseManager.limitedDaysCount
        getThreadController().post {
            if (isDisposed()) return@post
            val controller = getLocationManager().getMomentModel()
            controller.weatherController.setLimitedDaysCount(daysCount)
        }
    }

    /**
     * Creates the interstitial controller on first use and caches it for later calls.
     */
    private fun ensureInterstitialController() = interstitialController
        ?: InterstitialController(this).also {
            interstitialController = it
        }

    fun nativeSplashController(): NativeInterstitialController {
        // The cast throws if the fragment is not a MainFragment.
        val fragment = fragment as MainFragment
        return nativeInterstitialController
            ?: NativeInterstitialController(fragment).also {
                nativeInterstitialController = it
            }
    }

    private fun startBannerAds() {
        // Started before it is stored in the field.
        val controller = MainWindowBannerController(this)
        controller.start()
        bannerController = controller
    }

    internal fun refreshLandscape() {
        updateLimitedDays()
        // Posted after the limited-days update, so the panel invalidates for the current licence.
        getThreadController().post(object : MpRunnable {
            override fun run() {
                if (isDisposed()) return
                val stage = getWindowScreen().getLandscapePanel()
                stage.invalidate()
            }
        })
    }

    /**
     * Every licence change refreshes the landscape, unless the window has been disposed.
     */
    private val licenseChangeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            if (isDisposed()) return
            refreshLandscape()
        }
    }

    val soundManager: SoundManager
        get() = soundManagerInstance ?: SoundManager(context).also { soundManagerInstance = it }

    val viewController: ViewController
        get() = viewControllerInstance ?: ViewController(this).also { viewControllerInstance = it }

    private val splashClosedCallback = Runnable { }

    private fun clearLandscapeCache() {
        // Only posts DisposeLeakCheck to the main thread; the work happens there.
        ThreadHub.getMainThread().post(DisposeLeakCheck)
    }

    private fun refreshWeatherIfNeeded() {
        // Skipped while a weather intent's hold is still set.
        if (lastTouchTime != -1L) {
            return
        }

        refreshCurrentWeather()
        refreshForecastWeather()
    }

    private fun refreshCurrentWeather() {
        // The remote config returns -1 to turn this refresh off. Weather that was never downloaded
        // is not fetched here.
        val timeoutMs = YoModel.remoteConfig.getWeatherDownloadOnUserEntranceTimeoutMs("current")
        if (timeoutMs == -1L) {
            return
        }
        val location = getLocationManager().getMainLocation()
        val weather = location.weather
        val current: CurrentWeather = weather.current
        val now = TimeUtil.now()
        val downloadGmt = current.downloadGmt
        if (TimeUtil.isUnset(downloadGmt)) {
            return
        }
        // A reload happens only when the data is older than the timeout. For example, with a
        // 600,000 ms timeout, data that is 600,000 ms old is kept, and data that is 700,000 ms old
        // is reloaded.
        if (timeoutMs >= now - downloadGmt) {
            return
        }
        current.loadWeather(false, 300000L, false)
    }

    private fun refreshForecastWeather() {
        // Same rules as the current weather, but based on the long-term forecast's download time.
        val timeoutMs = YoModel.remoteConfig.getWeatherDownloadOnUserEntranceTimeoutMs("forecast")
        if (timeoutMs == -1L) {
            return
        }
        val location = getLocationManager().getMainLocation()
        val weather = location.weather
        val forecast: ForecastWeather = weather.forecast
        val now = TimeUtil.now()
        val downloadGmt = forecast.downloadLongtermGmt
        if (TimeUtil.isUnset(downloadGmt)) {
            return
        }
        if (timeoutMs >= now - downloadGmt) {
            return
        }
        forecast.loadWeather(false, 300000L, false)
    }

    private fun discardAllDigests() {
        Log.info("YoWindow.discardDigestsForAllLocations()...")
        // The digest is discarded in each location's server info, and the collection is then saved
        // once with apply().
        for (info in LocationInfoCollection.getMap().values) {
            val serverInfo = info.getServerInfo()
            Log.info("digest discarded: " + serverInfo.id + ", " + serverInfo.name)
            serverInfo.discardDigest()
        }
        LocationInfoCollection.apply()
    }

    abstract fun applyUiMode(mode: Int)

    abstract fun requestLocationPermission(callback: PermissionCallback)

    internal fun openLandscape(landscapeId: String, inside: Boolean) {
        // Throws if the id is not in the landscape collection. The request uses the stored info's
        // id.
        val info = LandscapeInfoCollection.get(landscapeId) ?: throw IllegalStateException("Required value was null.")
        val selector = getLandscapeSelector()
        val request = LandscapeSelectionRequest(selector, info.id)
        request.inside = inside
        selector.select(request)
    }

    /**
     * Created on first access and shared by every getDialogController call.
     */
    private val dialogControllerInstance by lazy { MainDialogController(this) }

    /**
     * Takes the store's screenshots of the window.
     */
    val capture by lazy { WindowCapture(this) }

    /**
     * Holds the dialog shown over the window.
     */
    fun getDialogController(): DialogController = dialogControllerInstance

    /**
     * The view of the landscape shown.
     */
    fun getLandscapeView(): LandscapeView = getWindowScreen().getLandscapePanel().landscapeHost.landscape.view

    /**
     * Downloads the main location's current weather and forecast again, whatever their age.
     */
    fun reloadWeather() {
        val weather = getLocationManager().getMainLocation().weather
        // Runs no remote-config, age or hold check, unlike the refresh on user entrance.
        weather.current.loadWeather(true, 0L, false)
        weather.forecast.loadWeather(true, 0L, true)
    }

    /**
     * The thread of the window's stage.
     */
    val thread: ThreadController
        get() = getThreadController()

    /**
     * The host of the window's guides.
     */
    abstract fun getGuideController(): GuideActivityHost
}
