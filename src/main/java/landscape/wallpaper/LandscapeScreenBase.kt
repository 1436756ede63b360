/*
 * Builds the wallpaper's display tree around a landscape. initLandscape creates a host and
 * controller and puts the host inside a container that can be moved up and down. It then adds a
 * HUD on top, which carries the input handler and the landscape panel, and finally starts a UI
 * scheme controller. Visibility setters and panel events only invalidate the layout, so visual
 * updates happen on the next layout pass. A dark glass overlay and a top cover are created on
 * first request and then reused, and the glass alpha follows the sun through landscape context
 * change events.
 */
package landscape.wallpaper

import android.content.Intent
import animation.Tween
import display.DisplayUtils
import math.MathUtil
import panel.LandscapePanel
import panel.TopCover
import render.Renderer
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.gl.display.LayoutBox
import rs.lib.mp.pixi.ColorRect
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.InteractiveUtil
import core.AppContext
import core.ThreadHub
import selector.LandscapeSelector
import app.system.RsSystemContext
import tween.TweenFactory
import ui.Hud
import ui.LayoutManager
import uischeme.UiSchemeController
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeHost
import yo.wallpaper.Wallpaper

/**
 * initLandscape must run before any lateinit member is used; until then getLandscape and
 * getLandscapeContext throw UninitializedPropertyAccessException.
 */
abstract class LandscapeScreenBase(val engine: Wallpaper.WallpaperEngine) : LayoutBox() {
    lateinit var landscapeController: LandscapeWallpaperController
    private lateinit var landscapeHost: LandscapeHost
    protected lateinit var hud: Hud
    protected lateinit var landscapePanel: LandscapePanel
    protected lateinit var inputHandler: InputHandler
    /**
     * Renames the generated JVM setter so it does not clash with the explicit
     * setTopCoverVisible(Boolean) function below.
     */
    @set:JvmName("assignTopCoverVisible")
    protected var topCoverVisible = false
    private var darkGlassVisible = false
    private var topCoverStore: TopCover? = null
    protected var darkGlassStore: ColorRect? = null
    /**
     * Set by initLandscape and checked by doBeforeChildrenDispose, so a screen that was never
     * initialized does not touch unset lateinit members while disposing.
     */
    private var landscapeReady = false
    protected lateinit var layoutManager: LayoutManager
    protected var sceneIndex: Int = 0
    /**
     * Last requested offset, kept so that repeated identical requests to setCoverOffset do
     * nothing.
     */
    private var coverOffset = 0.0f
    private var yTween: Tween? = null
    protected var densityScale: Int = 0
    protected lateinit var landscapeSelector: LandscapeSelector

    private lateinit var uiSchemeController: UiSchemeController
    protected var landscapeContainer = Container()
    private var bottomCover = ColorRect()

    init {
        // Transparent at the top, opaque black at the bottom.
        bottomCover.name = "bottom_cover"
        bottomCover.setVertexColor(0, 0)
        bottomCover.setVertexColor(1, 0)
        bottomCover.setVertexColor(2, 0xFF000000.toInt())
        bottomCover.setVertexColor(3, 0xFF000000.toInt())
    }

    private val invalidateListener = EventListener<Event> {
        invalidate()
    }

    /**
     * Does the same thing as invalidateListener, but is typed EventListener<Any> to match the
     * panel's onResize signal.
     */
    private val panelInvalidateListener = EventListener<Any> {
        invalidate()
    }

    /**
     * Fires on every landscape context change, but does nothing until getDarkGlass has created the
     * overlay.
     */
    private val sunMoonListener = EventListener<DeltaEvent> {
        val store = darkGlassStore
        if (store != null) {
            updateDarkGlassAlpha(store)
        }
    }

    /**
     * The screen must already be on a stage, because checkNotNull(getStage()) below throws
     * IllegalStateException otherwise.
     */
    fun initLandscape(landscape: Landscape) {
        val host = LandscapeHost(engine.landscapeContext)
        landscapeHost = host
        landscapeController = LandscapeWallpaperController(engine, host, engine.landscapeContext)
        landscapeController.attachLandscape(landscape)
        landscapeController.alarmClock.setOnOpenAlarmList {
            ThreadHub.getMainThread().post {
                val intent = Intent(AppContext.context, AlarmListActivity::class.java)
                // NEW_TASK is required when an activity is started from a context that is not an
                // Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AppContext.context.startActivity(intent)
            }
        }
        landscapeReady = true

        addChild(landscapeContainer)

        layoutManager = LayoutManager()
        ThreadHub.getMainThread().post { isDisposed() }

        densityScale = DisplayUtils.getDensityScale(RsSystemContext.get().context)

        // The host sits inside landscapeContainer rather than directly on this box, so
        // setCoverOffset can shift the landscape while the HUD stays in place.
        landscapeContainer.addChild(landscapeHost)

        hud = Hud()
        // Added after landscapeContainer, so the HUD draws above the landscape and receives input
        // first.
        addChild(hud)

        inputHandler = InputHandler(this)
        InteractiveUtil.attach(hud, inputHandler, true)

        val selector = LandscapeSelector()
        selector.setHost(landscapeHost)
        landscapeSelector = selector

        landscapePanel = LandscapePanelImpl(landscapeHost)
        hud.addChild(landscapePanel)
        landscapePanel.onChange.add(invalidateListener)
        landscapePanel.onResize.add(panelInvalidateListener)
        getLandscapeContext().onChange.add(sunMoonListener)

        // Subclass setup runs once the panel and listeners exist, but before the UI scheme
        // controller has started.
        onInitialized()

        val stage = checkNotNull(getStage())
        val schemeController = UiSchemeController(stage.uiManager, landscapeHost)
        schemeController.start()
        uiSchemeController = schemeController

        threadController.getDeferrer().scheduleFlush()
    }

    protected abstract fun onInitialized()

    /**
     * Listeners are removed before landscapeController is disposed, because getLandscapeContext
     * reads through the controller.
     */
    override fun doBeforeChildrenDispose() {
        if (landscapeReady) {
            landscapePanel.onChange.remove(invalidateListener)
            landscapePanel.onResize.remove(panelInvalidateListener)
            getLandscapeContext().onChange.remove(sunMoonListener)
            uiSchemeController.dispose()
        }
        if (landscapeReady) {
            landscapeController.dispose()
        }
    }

    fun getLandscape() = landscapeHost.landscape

    fun getLandscapeContext() = landscapeController.context

    /**
     * Created once and cached in darkGlassStore; every corner gets the same semi-transparent
     * black, in the ARGB form used for bottomCover.
     */
    protected fun getDarkGlass(): ColorRect {
        var darkGlass = darkGlassStore
        if (darkGlass == null) {
            darkGlass = ColorRect()
            darkGlassStore = darkGlass
            darkGlass.name = "darkGlass"
            darkGlass.setVertexColor(0, 0x60000000)
            darkGlass.setVertexColor(1, 0x60000000)
            darkGlass.setVertexColor(2, 0x60000000)
            darkGlass.setVertexColor(3, 0x60000000)
        }
        return darkGlass
    }

    protected fun getTopCover(): TopCover {
        var topCover = topCoverStore
        if (topCover == null) {
            topCover = TopCover()
            topCoverStore = topCover
            topCover.name = "top_cover"
        }
        return topCover
    }

    /**
     * Only a real change invalidates the layout; setting the same value again returns at once.
     */
    fun setTopCoverVisible(value: Boolean) {
        if (topCoverVisible == value) return
        topCoverVisible = value
        invalidate()
    }

    fun setDarkGlassVisible(value: Boolean) {
        if (darkGlassVisible == value) return
        darkGlassVisible = value
        invalidate()
    }

    // Moves the landscape container vertically; animated unless the renderer is idle or no tween exists yet.
    protected fun setCoverOffset(y: Float) {
        // Repeating the current offset returns before any render or tween work is done.
        if (coverOffset == y) return
        coverOffset = y
        val renderer = requireStage().renderer as Renderer
        // When the renderer is idle, the container jumps straight to y and a single frame is
        // requested.
        if (renderer.isIdle()) {
            landscapeContainer.y = y
            renderer.requestRender()
            return
        }
        var tween = yTween
        // The first call made while rendering only creates the 250 ms tween and jumps without
        // animating. Later calls retarget it, cancel a running animation and restart. For example,
        // 0→100 snaps, and a following 100→40 animates.
        if (tween == null) {
            tween = TweenFactory.create(landscapeContainer)
            tween.setDuration(250)
            yTween = tween
            landscapeContainer.y = y
        } else {
            tween.setTarget(y)
            if (tween.isRunning()) {
                tween.cancel()
            }
            tween.start()
        }
    }

    protected fun isSkyOrOceanLandscape(landscape: Landscape?): Boolean {
        if (landscape == null) return false
        // A null landscape gives false, while a landscape without info makes checkNotNull throw.
        val id = checkNotNull(landscape.info).id
        if ("com.yowindow.sky" == id || "com.yowindow.ocean" == id) return true
        return false
    }

    protected fun updateDarkGlassAlpha(darkGlass: ColorRect) {
        val sunInfo = getLandscapeContext().astroModel.sunMoonState.sunPosition
        // Remaps sun elevation from the 3..5 range onto 0..1 alpha; under a linear remap, an
        // elevation of 4 gives 0.5.
        val skyAlpha = MathUtil.map(sunInfo.elevation.toFloat(), 3f, 5f, 0f, 1f)
        darkGlass.alpha = skyAlpha
    }
}
