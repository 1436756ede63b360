package engine

import core.ThreadHub
import controller.AndroidLandscapeSelector
import rs.lib.mp.RsError
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController
import screen.WindowScreen
import ui.WindowBridge

/**
 * A window of the app: a landscape screen on a GL stage, at a location. launch() makes the
 * location manager and gives the preload task, which loads what the screen needs; when it ends
 * well the window builds its screen (it is initialized), doPreloadFinish() runs, and
 * startSession() starts it.
 * Host pause, resume and user entrance reach the subclass only while the window is initialized.
 */
abstract class BaseWindow(val clientItem: String) {
    private val uiHandlers = UiHandlers()

    /**
     * Dispatched when a session has started.
     */
    val startedSignal = EventStream<Any?>()

    /**
     * The window's UI atlas, disposed with the window.
     */
    var pixiResource: TextureAtlas? = null

    private var launched = false
    private var preloaded = false
    private var initialized = false
    private var sessionStarted = false
    private var disposed = false
    private var preloadTask: Task? = null
    private var screen: WindowScreen? = null
    private var locationManager: WindowLocationManager? = null
    private var soundController: WindowSoundController? = null
    private var bridge: WindowBridge? = null
    private val navigation = WindowNavigation()
    private val selector by lazy { AndroidLandscapeSelector(this) }

    fun getUiHandlers(): UiHandlers = uiHandlers

    /**
     * The window lives on the main thread, where the stand-in GL surface renders too.
     */
    fun getThreadController(): ThreadController = ThreadHub.getMainThread()

    /**
     * Throws IllegalStateException until the preload has ended well.
     */
    fun getScreen(): WindowScreen = checkNotNull(screen) { "window not initialized" }

    fun getLocationManager(): WindowLocationManager = checkNotNull(locationManager) { "window not initialized" }

    fun getLandscapeSelector(): AndroidLandscapeSelector = selector

    fun getNavigation(): WindowNavigation = navigation

    fun getPreloadTask(): Task = checkNotNull(preloadTask) { "window not launched" }

    /**
     * Made on first use; isSoundCreated() tells whether that has happened without making it.
     */
    fun getSoundController(): WindowSoundController =
        soundController ?: doCreateSoundController().also { soundController = it }

    fun isSoundCreated(): Boolean = soundController != null

    fun isLaunched(): Boolean = launched

    fun isPreloaded(): Boolean = preloaded

    fun isInitialized(): Boolean = initialized

    fun isDisposed(): Boolean = disposed

    /**
     * True while a session runs.
     */
    fun isActive(): Boolean = sessionStarted && !disposed

    /**
     * Replaces the bridge to the Android views; the old one is disposed.
     */
    fun setBridge(bridge: WindowBridge) {
        // The old bridge is disposed before the new one attaches, so only one is attached at a
        // time.
        this.bridge?.dispose()
        this.bridge = bridge
        bridge.attach()
    }

    /**
     * The preload task, for the GL surface to run once it exists.
     */
    fun launch(): Task {
        // A second launch throws IllegalStateException: the location manager and preload task are
        // made once per window.
        check(!launched) { "launched twice" }
        launched = true
        locationManager = doCreateLocationManager()
        // The location's info is downloaded after this; a failure shows as the window's error.
        getLocationManager().getMainLocation().onError = { uiHandlers.onError?.invoke(it) }
        val task = doCreatePreloadTask()
        preloadTask = task
        // The callback keeps this task, so the outcome read is the one of the task returned here.
        task.onFinishCallback = Task.Callback { onPreloadTaskFinish(task) }
        return task
    }

    private fun onPreloadTaskFinish(task: Task) {
        // A disposed window or a cancelled task builds no screen and reports no error.
        if (disposed || task.isCancelled) return
        val error = task.error
        if (error != null) {
            uiHandlers.onError?.invoke(error)
            return
        }
        // The screen exists before initialized is set, and both before doPreloadFinish(), so
        // getScreen() works there and host pause and resume reach the subclass from then on.
        preloaded = true
        screen = doCreateScreen()
        initialized = true
        doPreloadFinish()
    }

    fun startSession(isRestart: Boolean) {
        // A repeated start is ignored unless it is a restart, which runs doStart() and
        // doAfterStart() again.
        if (sessionStarted && !isRestart) return
        sessionStarted = true
        doStart()
        doAfterStart()
    }

    fun pause() {
        if (initialized) doPause()
    }

    /**
     * The host's resume reaches the window's stage too, which the host's pause paused.
     */
    fun resume() {
        if (!initialized) return
        doResume()
        // The stage resumes after the subclass and before the user entrance, so the entrance runs
        // on a live stage.
        getScreen().getRenderer().stage.onResume()
        doUserEntrance()
    }

    fun stop() {
        // Only a window whose session has started is stopped.
        if (sessionStarted) doStop()
    }

    /**
     * Shows the landscape that was selected for the main location.
     */
    protected open fun onLandscapeSelected(landscapeId: String, inside: Boolean) {
        val request = controller.LandscapeSelectionRequest(selector, landscapeId)
        request.inside = inside
        selector.select(request)
    }

    open fun dispose() {
        disposed = true
        // A cancelled preload finishes without building a screen, since disposed is already set.
        preloadTask?.let { if (it.isRunning) it.cancel() }
        bridge?.dispose()
        // Cleared so a later setBridge() does not dispose this bridge a second time.
        bridge = null
    }

    abstract fun isFinishing(): Boolean

    /**
     * True when the window is shown inside another screen, not as the app's own.
     */
    abstract fun isEmbedded(): Boolean

    /**
     * 1 for the app's main window, 2 for a window inside another screen.
     */
    abstract fun getMode(): Int

    /**
     * Frames the landscape is advanced before it is first shown.
     */
    abstract fun getAdvanceCount(): Int

    protected abstract fun doCreatePreloadTask(): Task

    protected abstract fun doCreateLocationManager(): WindowLocationManager

    protected abstract fun doCreateScreen(): WindowScreen

    protected abstract fun doCreateSoundController(): WindowSoundController

    protected abstract fun doPreloadFinish()

    protected abstract fun doStart()

    protected abstract fun doAfterStart()

    protected abstract fun doStop()

    protected abstract fun doPause()

    protected abstract fun doResume()

    protected abstract fun doUserEntrance()

    companion object {
        @JvmField
        var isDebug = false
    }
}
