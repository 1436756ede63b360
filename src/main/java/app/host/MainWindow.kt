package app.host

import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ad.LandscapeContext
import app.home.MainFragment
import engine.WindowLocationManager
import engine.WindowSoundController
import permission.PermissionCallback
import render.Renderer
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import screen.WindowScreen
import yo.app.AndroidWindowPreloadTask
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel
import yo.lib.mp.model.options.EggHuntOptions

/**
 * The app's main window, shown by MainFragment: its GL area fills the fragment's view, the
 * window's buttons lie over it, and the landscape of the main location is on its stage.
 */
class MainWindow(fragment: MainFragment, root: FrameLayout) :
    LandscapeWindow(fragment.requireContext(), root, CLIENT_ITEM) {
    val glView = MainGlView(fragment.requireActivity(), this)
    private lateinit var landscapeContext: LandscapeContext

    private val stageResizeListener = EventListener<Any> { layoutScreen() }

    init {
        this.fragment = fragment
        container = root
        root.addView(glView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The launch intent's location, when it names one, is shown instead of the selected one.
     */
    override fun doCreateLocationManager(): WindowLocationManager {
        val manager = WindowLocationManager()
        momentOverride.locationId?.let { manager.getMainLocation().select(it) }
        return manager
    }

    override fun doCreatePreloadTask(): Task {
        val context = LandscapeContext(glView.renderer, getLocationManager().getMomentModel())
        context.soundEngine = soundManager
        context.eggHunt = EggHuntModel(EggHuntOptions.jsonString)
        landscapeContext = context
        return AndroidWindowPreloadTask(context, getLocationManager().getMainLocation().resolveLandscapeId())
    }

    override fun doCreateScreen(): WindowScreen {
        val preload = getPreloadTask() as AndroidWindowPreloadTask
        pixiResource = preload.getUiAtlasTask().getUiAtlas()
        val screen = WindowScreen(glView.renderer, landscapeContext)
        screen.getLandscapePanel().landscapeHost.attachLandscape(preload.getLandscape())
        val stage = glView.getStage()
        stage.addChild(screen)
        stage.resizeEvent.add(stageResizeListener)
        landscapeContext.ticker.start()
        screen.setSize(glView.renderer.width.toFloat(), glView.renderer.height.toFloat())
        screen.apply()
        return screen
    }

    private fun layoutScreen() {
        if (isDisposed()) return
        getWindowScreen().setSize(glView.renderer.width.toFloat(), glView.renderer.height.toFloat())
        getWindowScreen().apply()
    }

    override fun doCreateSoundController(): WindowSoundController = WindowSoundController(soundManager)

    override fun isFinishing(): Boolean = fragment.activity?.isFinishing ?: true

    override fun isEmbedded(): Boolean = false

    override fun getMode(): Int = 1

    override fun getAdvanceCount(): Int = 1

    /**
     * Answers whether the permissions are granted already; asking the user is the activity's.
     */
    override fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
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
        if (isInitialized()) glView.getStage().resizeEvent.remove(stageResizeListener)
        super.dispose()
        if (::landscapeContext.isInitialized) landscapeContext.dispose()
        glView.dispose()
    }

    /**
     * The renderer of the window's GL area.
     */
    val renderer: Renderer
        get() = glView.renderer

    companion object {
        const val CLIENT_ITEM = "app"
    }
}
