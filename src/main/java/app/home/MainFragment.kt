package app.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import app.host.MainWindow
import controller.LandscapeSelectionRequest
import core.ThreadHub
import host.Host
import ui.LandscapeOrganizer
import yo.activity.MainActivity
import yo.lib.android.view.ProgressView
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.location.LocationInfo
import app.system.AppLog
import app.system.RsSystemContext
import core.MpRunnable
import core.Log
import core.CrashReporter
import importer.LandscapeImportTask
import monitor.TaskMonitor
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask
import android.app.WallpaperManager
import android.content.ComponentName
import androidx.core.view.ViewCompat
import platform.Platform
import review.ReviewService
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings
import yo.activity.YoActivityInputException

class MainFragment : AppBaseFragment() {

    class HideViewListener(private val view: View): EventListener<Any> {

        override fun onEvent(value: Any) {
           view.visibility = View.GONE
        }

    }
    
    class FilePurgeFinishListener: EventListener<Event> {

        override fun onEvent(event: Event) {
            Log.info("FilePurgeManager.runningFileTasks.finish")
        }

    }

    class FilePurgeStartListener: EventListener<Event> {

        override fun onEvent(event: Event) {
            AppLog.log(null, "FilePurgeManager.runningFileTasks.start")
        }

    }

    class ImportTaskFactory(
        private val uri: Uri,
        private val fragment: MainFragment,
    ): TaskBuilder {

        override fun build(): Task {
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(object : EventListener<Event> {
                override fun onEvent(event: Event) {
                    val landscape = task.landscapeId()
                    if (landscape == null) {
                        Log.error("landscape import error")
                        return
                    }
                    // The null-id check runs first, so a failed import is logged even when the
                    // task was also cancelled or the fragment is gone.
                    if (task.isCancelled) return
                    if (fragment.isDisposed) return
                    // A still-running previous landscape load is cancelled before the imported one
                    // replaces it as the current landscape.
                    fragment.getCurrentLandscape()?.let {
                        if (it.isRunning) it.cancel()
                    }
                    Log.debug("MainFragment", "importing landscape finished - $landscape")
                    val context = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost.context
                    val loadTask = LandscapeLoadTask(context, landscape)
                    fragment.setCurrentLandscape(loadTask)
                    // Fallback is turned off so a failed load of the imported landscape is not
                    // swapped for another one.
                    loadTask.allowFallback = false
                    val selector = fragment.win.getLandscapeSelector()
                    selector.load(loadTask, true)
                    val rs = RsSystemContext.get()
                    // Selecting the landscape is posted to the dispatcher, so the fragment may be
                    // disposed by the time it runs and is checked again there.
                    rs.dispatcher.post {
                        if (fragment.isDisposed) return@post
                        fragment.win.getLocationManager().getMainLocation().mainSelectLandscape(landscape)
                    }
                    photoedit.SkyEraserActivity.openForPhoto(fragment.mainActivity, landscape)
                }
            })
            return task
        }

    }

    private class ResolvedIdUpdateAction(
        private val fragment: MainFragment,
        private val resolvedId: String,
    ) : () -> Unit {

        override fun invoke() {
            if (fragment.isDisposed) return
            // Selecting again is skipped when the location manager already holds this resolved id,
            // which avoids a redundant back-stack change.
            if (fragment.win.getLocationManager().getMainLocation().mainResolvedId == resolvedId) return
            fragment.backStackController.select(resolvedId)
        }
    }

    class ContentUriLoadListener(
        private val fragment: MainFragment,
        private val uri: Uri,
    ) : EventListener<Event> {

        override fun onEvent(event: Event) {
            // Progress is hidden before the disposal check, so the indicator is cleared even when
            // the import is dropped.
            fragment.hideProgress()
            if (fragment.isDisposed) return
            fragment.runLandscapeTask(fragment.createImportTaskFor(uri), true)
        }

    }

    class DeferredRefreshRunnable(private val fragment: MainFragment): MpRunnable {

        override fun run() {
            if (fragment.isDisposed) return
            fragment.registerAppListeners()
        }

    }

    class NoOpTaskListener: EventListener<TaskMonitor.Event> {

        override fun onEvent(event: TaskMonitor.Event) {
            // Intentionally empty.
        }

    }

    class NoOpTaskListenerAlt: EventListener<TaskMonitor.Event> {

        override fun onEvent(event: TaskMonitor.Event) {
            // Intentionally empty.
        }

    }

    class NoOpSignalListener: EventListener<Any> {

        override fun onEvent(value: Any) {
            // Intentionally empty.
        }

    }

    private class ApplyMainLocationAction(
        private val fragment: MainFragment,
    ) : () -> Unit {

        override fun invoke() {
            if (fragment.isDisposed) return
            // Assumes the location manager has main info by the time this runs; a null value
            // throws here.
            val info = checkNotNull(fragment.win.getLocationManager().getMainLocation().mainInfo)
            fragment.setMainLocation(info)
        }
    }


    /**
     * The main window, made with the fragment's view.
     */
    lateinit var win: MainWindow
        private set

    /**
     * True once the fragment's view is destroyed.
     */
    var isDisposed = false
        private set

    val backStackController = BackStackController(this)
    private var currentLandscape: LandscapeLoadTask? = null
    private var progressView: ProgressView? = null
    private var busyCount = 0
    private val messagePresenterInstance by lazy { MessagePresenter(this) }
    private val purchaseControllerInstance by lazy { PurchaseController(this) }

    private val configListener: (Any?) -> Unit = {
        if (!isDisposed) win.applyUiMode(AppCompatDelegate.getDefaultNightMode())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        win = MainWindow(this, root)
        requireActivity().intent?.let { intent ->
            win.momentOverride = parseIntent(intent)
            win.handleIntent(intent)
            win.startedSignal.addOnce { openIntentData(intent) }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ThreadHub.getMainThread().postRunnable(DeferredRefreshRunnable(this))
    }

    override fun onResume() {
        super.onResume()
        win.resume()
    }

    override fun onPause() {
        win.pause()
        super.onPause()
    }

    override fun onStop() {
        win.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        isDisposed = true
        Host.getInstance().configChangedEvents.remove(configListener)
        win.dispose()
        super.onDestroyView()
    }

    fun registerAppListeners() {
        Host.getInstance().configChangedEvents.add(configListener)
    }

    fun getCurrentLandscape(): LandscapeLoadTask? = currentLandscape

    fun setCurrentLandscape(task: LandscapeLoadTask) {
        currentLandscape = task
    }

    fun createImportTaskFor(uri: Uri): TaskBuilder = ImportTaskFactory(uri, this)

    /**
     * Runs the task that [builder] makes, with the progress view over the screen while it runs
     * when [showProgress].
     */
    fun runLandscapeTask(builder: TaskBuilder, showProgress: Boolean) {
        val task = builder.build()
        if (showProgress) {
            val progress = ProgressView(requireContext())
            (requireView() as ViewGroup).addView(progress)
            progressView = progress
            task.onFinishSignal.add { hideProgress() }
        }
        task.start()
    }

    /**
     * Marks the fragment busy, with the progress view over the screen, until as many
     * [releaseBusy] calls as acquires have come.
     */
    fun acquireBusy() {
        if (busyCount++ == 0 && progressView == null) {
            val progress = ProgressView(requireContext())
            (requireView() as ViewGroup).addView(progress)
            progressView = progress
        }
    }

    fun releaseBusy() {
        if (busyCount > 0 && --busyCount == 0) hideProgress()
    }

    fun hideProgress() {
        progressView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        progressView = null
    }

    /**
     * Shows the location and its landscape in the window.
     */
    fun setMainLocation(info: LocationInfo) {
        val location = win.getLocationManager().getMainLocation()
        location.select(info.id)
        val selector = win.getLandscapeSelector()
        selector.select(LandscapeSelectionRequest(selector, location.resolveLandscapeId()))
    }

    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    fun getPurchaseController(): PurchaseController = purchaseControllerInstance

    fun getMessagePresenter(): MessagePresenter = messagePresenterInstance

    fun showLandscapes() {
        LandscapeOrganizer.open(requireActivity())
    }

    /**
     * The window's Share button: the same share as the menu's.
     */
    fun openShare() = processPendingShare()

    fun openRadar() {
        startActivity(Intent().setClassName(requireContext(), RADAR_ACTIVITY))
    }

    /**
     * The system's search over the location suggestions (MainActivity is searchable); a picked
     * place comes back as a new intent. None where the platform has no location search (TV).
     */
    fun openLocationSearch() {
        if (Platform.isLocationSearchEnabled()) requireActivity().onSearchRequested()
    }

    fun openHelp() {
        startActivity(Intent().setClassName(requireContext(), ABOUT_ACTIVITY))
    }

    val activityResultController = ActivityResultController()

    /**
     * Shares the main screen: the menu's Share.
     */
    val shareController by lazy { LandscapeShareController(this) }

    val landscapeCardController by lazy { LandscapeCardController(this) }

    /**
     * Starts the share the user asked for, at once while the window's session runs, else when it
     * starts.
     */
    fun processPendingShare() {
        if (win.isActive()) {
            shareController.share()
            return
        }
        win.startedSignal.addOnce { if (!isDisposed) shareController.share() }
    }

    /**
     * The main menu, opened by the window's menu button; it works once the window's session has
     * started, and stops with the fragment.
     */
    val overflowMenuController by lazy { OverflowMenuController(this) }
    private var isMenuJoined = false
    private var isMenuStarted = false

    val landscapeOrganizerController = LandscapeOrganizerController(this)

    val fiveStarDialogController by lazy { FiveStarDialogController(this) }

    /**
     * The manual tests of the menu's Test item (debug builds).
     */
    val testController by lazy { TestController(this) }

    /**
     * What is known of the location the window shows; the home's until that location's info has
     * been downloaded.
     */
    val mainLocationInfo: LocationInfo
        get() = LocationInfoCollection.getOrNull(win.getLocationManager().getMainLocation().mainResolvedId)
            ?: LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())

    override fun onStart() {
        super.onStart()
        if (isMenuJoined) return
        isMenuJoined = true
        win.getUiHandlers().setOnMenuButton { overflowMenuController.open() }
        // The menu reads the window's location, which is there once the session has started.
        if (win.isActive()) {
            startMenu()
        } else {
            win.startedSignal.addOnce { startMenu() }
        }
    }

    private fun startMenu() {
        if (isDisposed || isMenuStarted) return
        isMenuStarted = true
        overflowMenuController.start()
    }

    override fun onDestroy() {
        if (isMenuStarted) overflowMenuController.stop()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activityResultController.onActivityResult(requestCode, resultCode, data)) return
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LandscapeOrganizerController.REQUEST_CODE) {
            landscapeOrganizerController.onActivityResult(resultCode, data)
        }
        if (requestCode == SETTINGS_REQUEST_CODE) onSettingsResult(resultCode)
    }

    /**
     * Opens what the launch intent's data names, once the window's session runs: a landscape file
     * is imported and selected, a landscape link selects its landscape.
     */
    private fun openIntentData(intent: Intent) {
        if (isDisposed) return
        val fileUri = win.momentOverride.dataUri
        if (fileUri != null) {
            ContentUriLoadListener(this, fileUri).onEvent(Event("windowStarted"))
            return
        }
        val link = intent.dataString
        if (intent.action == Intent.ACTION_VIEW && link != null && LandscapeServer.isLandscapeUrl(link)) {
            landscapeCardController.openLandscapeUrl(link)
        }
    }

    /**
     * An intent to the running main screen, e.g. a place picked in the location search: its place
     * is selected, going back shows the one before, and its data is opened as at launch.
     */
    fun onNewIntent(intent: Intent) {
        win.momentOverride = parseIntent(intent)
        win.handleIntent(intent)
        val locationId = win.momentOverride.locationId
        val open = {
            if (locationId != null) ResolvedIdUpdateAction(this, YoModel.locationManager.resolveId(locationId) ?: locationId)()
            openIntentData(intent)
        }
        if (win.isActive()) open() else win.startedSignal.addOnce { open() }
    }

    /**
     * Shows the main location's landscape once its info is there.
     */
    val applyMainLocation: () -> Unit = ApplyMainLocationAction(this)

    /**
     * What [intent] asks for; one with a corrupt location id or file is logged and taken as a
     * plain launch.
     */
    private fun parseIntent(intent: Intent): IntentLocationParser {
        val parser = IntentLocationParser()
        try {
            parser.parseIntent(intent)
            return parser
        } catch (e: IllegalStateException) {
            Log.error(e)
        } catch (e: YoActivityInputException) {
            Log.error(e)
        }
        return IntentLocationParser().apply { parseIntent(Intent(Intent.ACTION_MAIN)) }
    }

    /**
     * The settings screen.
     */
    fun openSettings() {
        @Suppress("DEPRECATION")
        startActivityForResult(Intent().setClassName(requireContext(), SETTINGS_ACTIVITY), SETTINGS_REQUEST_CODE)
    }

    /**
     * The choice the settings screen finished with: "Send report" sends a report through the crash
     * reporter, "Advertising" shows the ads consent form.
     */
    private fun onSettingsResult(resultCode: Int) {
        when (resultCode) {
            SETTINGS_RESULT_SEND_REPORT -> CrashReporter.report("User report", "cid=" + GeneralSettings.clientId)
            SETTINGS_RESULT_ADVERTISING -> YoModel.ad.gdprController?.showConsentForm(requireActivity())
        }
    }

    /**
     * The weather settings (stations) of the location the window shows.
     */
    fun openWeatherSettings() {
        val locationId = win.getLocationManager().getMainLocation().mainResolvedId
        startActivity(Intent().setClassName(requireContext(), WEATHER_SETTINGS_ACTIVITY).putExtra(EXTRA_LOCATION_ID, locationId))
    }

    /**
     * The menu's location search: the search opens as its own screen, over the main one.
     */
    fun hideLocationSearch() {
        openLocationSearch()
    }

    /**
     * The system's screen that sets the app's live wallpaper.
     */
    fun openLiveWallpaper() {
        val component = ComponentName(requireContext().packageName, WALLPAPER_SERVICE)
        startActivity(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component))
    }

    /**
     * Lays the window out clear of the system bars again, after a popup over it has gone.
     */
    fun updateSystemUi() {
        view?.let { ViewCompat.requestApplyInsets(it) }
    }

    /**
     * The store's review flow; where the store shows none, the app's page in the store.
     */
    fun requestAppReview() {
        val activity = requireActivity()
        ReviewService.requestReview(activity) { shown ->
            if (!shown && !isDisposed) Platform.openUrl("market://details?id=" + activity.packageName)
        }
    }

    companion object {
        private const val RADAR_ACTIVITY = "yo.radar.RadarActivity"
        private const val SETTINGS_ACTIVITY = "yo.host.ui.options.AdvancedActivity"
        private const val SETTINGS_REQUEST_CODE = 11
        private const val SETTINGS_RESULT_SEND_REPORT = 5
        private const val SETTINGS_RESULT_ADVERTISING = 8
        private const val ABOUT_ACTIVITY = "yo.host.ui.options.AboutActivity"
        private const val WEATHER_SETTINGS_ACTIVITY = "yo.host.ui.options.LocationWeatherSettingsActivity"
        private const val EXTRA_LOCATION_ID = "locationId"
        private const val WALLPAPER_SERVICE = "yo.wallpaper.Wallpaper"
    }
}
