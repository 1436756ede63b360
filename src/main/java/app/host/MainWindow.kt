package app.host

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ad.LandscapeContext
import app.guide.GuideRequest
import app.home.MainFragment
import core.Log
import j8.GuideActivityHost
import j8.GuideBase
import j8.LandscapeTrialGuide
import j8.NewLandscapeTooltip
import j8.NewLandscapeViewModel
import j8.PaymentBackSoonRuGuide
import j8.RadarButtonGuide
import j8.TutorialController
import j8.WeatherButtonGuide
import engine.WindowLocationManager
import engine.WindowSoundController
import permission.PermissionCallback
import render.Renderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import screen.WindowScreen
import time.TimeUtil
import w6.TargetView
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import x6.Translator
import yo.app.AndroidWindowPreloadTask
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel
import yo.lib.mp.model.options.EggHuntOptions

/**
 * The app's main window, shown by MainFragment: its GL area fills the fragment's view, the
 * window's buttons lie over it, and the landscape of the main location is on its stage.
 */
class MainWindow(fragment: MainFragment, root: FrameLayout) :
    LandscapeWindow(fragment.requireContext(), root, CLIENT_ITEM), GuideActivityHost {
    val glView = MainGlView(fragment.requireActivity(), this)
    private lateinit var landscapeContext: LandscapeContext

    private val stageResizeListener = EventListener<Any> { layoutScreen() }

    init {
        // Fragment and container are set before the GL view is added to the root.
        this.fragment = fragment
        container = root
        root.addView(glView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The launch intent's location, when it names one, is shown instead of the selected one.
     */
    override fun doCreateLocationManager(): WindowLocationManager {
        val manager = WindowLocationManager()
        // Selected here, so the preload already reads the launch intent's location.
        momentOverride.locationId?.let { manager.getMainLocation().select(it) }
        return manager
    }

    override fun doCreatePreloadTask(): Task {
        // The context is made with the preload, before doCreateScreen reads landscapeContext.
        val context = LandscapeContext(glView.renderer, getLocationManager().getMomentModel())
        // soundEngine and eggHunt are lateinit; they are set before the preload runs.
        context.soundEngine = soundManager
        context.eggHunt = EggHuntModel(EggHuntOptions.jsonString)
        landscapeContext = context
        return AndroidWindowPreloadTask(context, getLocationManager().getMainLocation().resolveLandscapeId())
    }

    override fun doCreateScreen(): WindowScreen {
        val preload = getPreloadTask() as AndroidWindowPreloadTask
        // The UI atlas is in place before WindowScreen is made.
        pixiResource = preload.getUiAtlasTask().getAtlas()
        val screen = WindowScreen(glView.renderer, landscapeContext)
        screen.getLandscapePanel().landscapeHost.attachLandscape(preload.getLandscape())
        val stage = glView.getStage()
        stage.addChild(screen)
        // Removed again in dispose().
        stage.resizeEvent.add(stageResizeListener)
        // The landscape ticks only once the screen is on stage.
        landscapeContext.ticker.start()
        // Sized in renderer pixels, then laid out.
        screen.setSize(glView.renderer.width.toFloat(), glView.renderer.height.toFloat())
        screen.apply()
        return screen
    }

    private fun layoutScreen() {
        // A stage resize may come after the window was disposed.
        if (isDisposed()) return
        getWindowScreen().setSize(glView.renderer.width.toFloat(), glView.renderer.height.toFloat())
        getWindowScreen().apply()
    }

    override fun doCreateSoundController(): WindowSoundController = WindowSoundController(soundManager)

    /**
     * Without an activity the window counts as finishing.
     */
    override fun isFinishing(): Boolean = fragment.activity?.isFinishing ?: true

    override fun isEmbedded(): Boolean = false

    override fun getMode(): Int = 1

    override fun getAdvanceCount(): Int = 1

    /**
     * Answers whether the permissions are granted already; asking the user is the activity's.
     */
    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        // Grants only what is granted already; no prompt is ever shown here.
        callback.onResult(permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED })
    }

    override fun requestLocationPermission(callback: PermissionCallback) {
        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION), callback)
    }

    /**
     * Applies a night mode (AppCompatDelegate.MODE_NIGHT_...) to the activity.
     */
    override fun applyUiMode(mode: Int) {
        (fragment.requireActivity() as AppCompatActivity).delegate.localNightMode = mode
    }

    override fun dispose() {
        // The guide goes first, while the screen it points at still exists.
        guide?.dispose()
        // The stage listener was added only if the screen was made.
        if (isInitialized()) glView.getStage().resizeEvent.remove(stageResizeListener)
        super.dispose()
        // Disposed after super, and only if the preload got as far as making the context.
        if (::landscapeContext.isInitialized) landscapeContext.dispose()
        // The GL view goes last.
        glView.dispose()
    }

    /**
     * The renderer of the window's GL area.
     */
    val renderer: Renderer
        get() = glView.renderer

    private var guide: GuideBase? = null

    override val mainFragment: MainFragment
        get() = fragment as MainFragment

    /**
     * Over the Radar button of the window's button row.
     */
    override val radarTarget: TargetView by lazy { createTarget("radarButton") }

    /**
     * At the screen's lower left, where the weather is reported from.
     */
    override val weatherTarget: TargetView by lazy { createTarget("reportWeatherButton") }

    override fun getGuideController(): GuideActivityHost = this

    /**
     * The main screen starts its due guide once its session has started.
     */
    override fun doAfterStart() {
        start(GuideRequest(this))
    }

    /**
     * The showcase's new landscapes that the new-landscape offer has not told of yet.
     */
    private val newLandscapes by lazy { NewLandscapeViewModel() }

    /**
     * Starts the first due guide: the payment-back reminder, then the trial of the shown
     * landscape, then the swipe-down tutorial until it is done (a forced request starts it anyway;
     * test mode shows it at once), then the radar and the weather button guides until their
     * buttons are seen, then the offer of a new showcase landscape.
     */
    override fun start(request: GuideRequest) {
        // A guide already running is never replaced.
        if (guide?.isStarted == true) return
        val trialLandscapeId = findTrialLandscapeId()
        val next = when {
            PaymentBackSoonRuGuide.shouldShowReminder() -> PaymentBackSoonRuGuide(this)
            trialLandscapeId != null -> LandscapeTrialGuide(this, trialLandscapeId)
            // A forced request starts the tutorial even when it was completed or cancelled.
            request.isForced || !(GeneralOptions.isTutorialSwipeDownComplete || GeneralOptions.isTutorialSwipeDownCancelled) ->
                TutorialController(this).also { if (request.isTestMode) it.setDelay(0) }
            // The radar guide is skipped once either the radar button or the radar was seen.
            !GeneralOptions.wasFeatureSeen("radarButton") && !GeneralOptions.wasFeatureSeen("radar") -> RadarButtonGuide(this)
            !GeneralOptions.wasFeatureSeen("reportWeatherButton") -> WeatherButtonGuide(this)
            else -> {
                // With nothing due no guide starts, and the current one is kept.
                val landscapeId = findNewLandscapeId() ?: return
                // When it ends, the landscape counts as told of.
                NewLandscapeTooltip(this, landscapeId, 0).also { it.onEnd = newLandscapes::onGuideFinish }
            }
        }
        if (request.isDebug) Log.info("MainWindow: guide ${next.javaClass.simpleName}")
        // An earlier guide that never started is disposed before the new one.
        guide?.dispose()
        guide = next
        next.start()
    }

    /**
     * The shown landscape, while the free version tries it: its trial started, and its day counter
     * drops to 0 once [LANDSCAPE_TRIAL_DAYS] calendar days have passed since.
     */
    private fun findTrialLandscapeId(): String? {
        if (!YoModel.licenseManager.isFree) return null
        val info = LandscapeInfoCollection.get(getLocationManager().getMainLocation().resolveLandscapeId()) ?: return null
        // A landscape whose trial never started is not on trial.
        if (TimeUtil.isUnset(info.trialTimestamp)) return null
        // Done once: after 3 or more days the counter is set to 0 and applied; the id is still
        // returned.
        if (TimeUtil.daysBetween(TimeUtil.now(), info.trialTimestamp) >= LANDSCAPE_TRIAL_DAYS && info.trialDaysCounter != 0) {
            info.trialDaysCounter = 0
            info.apply()
        }
        return info.id
    }

    /**
     * The first of the showcase's new landscapes not yet told of whose name is known, as the
     * offer shows it.
     */
    private fun findNewLandscapeId(): String? = newLandscapes.composeItemList().flatMap { it.items }
        .firstOrNull { LandscapeInfoCollection.get(it.landscapeId)?.hasManifest == true }?.landscapeId

    private fun createTarget(name: String): TargetView {
        val target = TargetView()
        target.name = name
        val screen = getWindowScreen()
        screen.addChild(target)
        placeTarget(target)
        // Placed again after every layout of the screen.
        screen.onAfterLayout.add { placeTarget(target) }
        return target
    }

    private fun placeTarget(target: TargetView) {
        val screen = getWindowScreen()
        if (target.name == "radarButton") {
            // The button row lies over the GL view, whose pixels are the stage's.
            val button = findButton(container, Translator.get("Radar")) ?: return
            val row = button.parent as View
            // The button's offset within its row plus the row's offset, e.g. row at 0 and button
            // at 120 give x 120.
            target.setX((row.left + button.left).toFloat())
            target.setY((row.top + button.top).toFloat())
            target.setSize(button.width.toFloat(), button.height.toFloat())
        } else {
            // 48 scaled by the UI scale, e.g. scale 2 gives a 96 high, 192 wide target at the
            // lower left.
            val h = TARGET_HEIGHT * glView.getStage().uiManager.getScale()
            target.setX(0f)
            target.setY(screen.height - h)
            target.setSize(2 * h, h)
        }
    }

    private fun findButton(group: ViewGroup, label: String): Button? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is Button && child.text == label) return child
            // Depth-first; the first match wins.
            if (child is ViewGroup) findButton(child, label)?.let { return it }
        }
        return null
    }

    companion object {
        const val CLIENT_ITEM = "app"
        private const val TARGET_HEIGHT = 48f
        private const val LANDSCAPE_TRIAL_DAYS = 3
    }
}
