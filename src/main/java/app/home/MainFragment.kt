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
import x6.Translator
import yo.activity.MainActivity
import yo.lib.android.view.ProgressView
import yo.lib.mp.model.location.LocationInfo
import app.system.AppLog
import app.system.RsSystemContext
import core.MpRunnable as Callback
import core.Log
import importer.LandscapeImportTask
import monitor.TaskMonitor
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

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
                    val landscape2 = LandscapeLoadTask(context, landscape)
                    fragment.setCurrentLandscape(landscape2)
                    // Fallback is turned off so a failed load of the imported landscape is not
                    // swapped for another one.
                    landscape2.allowFallback = false
                    val lc = fragment.win.getLandscapeSelector()
                    lc.load(landscape2, true)
                    val rs = RsSystemContext.get()
                    // Selecting the landscape is posted to the dispatcher, so the fragment may be
                    // disposed by the time it runs and is checked again there.
                    rs.dispatcher.post {
                        if (fragment.isDisposed) return@post
                        fragment.win.getLocationManager().getMainLocation().mainSelectLandscape(landscape)
                    }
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

    class DeferredRefreshRunnable(private val fragment: MainFragment): Callback {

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
            win.momentOverride.parseIntent(intent)
            win.handleIntent(intent)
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

    fun openShare() {
        val name = win.getLocationManager().getMainLocation().mainInfo?.name ?: ""
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, name)
        startActivity(Intent.createChooser(intent, Translator.get("Share")))
    }

    fun openRadar() {
        startActivity(Intent().setClassName(requireContext(), RADAR_ACTIVITY))
    }

    fun openLocationSearch() {
        startActivity(Intent().setClassName(requireContext(), LOCATION_SEARCH_ACTIVITY))
    }

    fun openHelp() {
        getMessagePresenter().show(Translator.get("Help"), Translator.get("Tap a button to open landscapes, the radar or the location search."))
    }

    val landscapeOrganizerController = LandscapeOrganizerController(this)

    companion object {
        private const val RADAR_ACTIVITY = "yo.radar.RadarActivity"
        private const val LOCATION_SEARCH_ACTIVITY = "yo.host.ui.location.organizer.LocationSearchActivity"
    }
}
