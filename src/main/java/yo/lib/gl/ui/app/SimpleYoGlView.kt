/*
 * An abstract GL surface view that runs a preload task when its GL surface is created and, on
 * success, installs the UI atlas and adds a HUD container to the stage. Subclasses add child tasks
 * to the preload task through doGlSurfaceCreated(CompositeTask), then react through the doAAction,
 * doBAction, doGlPreloadFinish, doDrawFrame and doLayout hooks. Each frame caches renderer
 * statistics and, if a monitor TextView is set, posts formatted text to the main thread. Disposal
 * cancels a running preload and removes the resize listener only if preload succeeded.
 */
package yo.lib.gl.ui.app

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import core.ThreadHub
import app.scroll.LayoutContainer
import k7.ContainerConfig
import renderhost.PixiRendererHost
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayDensity
import rs.lib.mp.pixi.UiAtlasTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import w6.ActionButton
import w6.StageInit
import yo.lib.gl.stage.YoGLSurfaceView

@SuppressLint("ObsoleteSdkInt")
abstract class SimpleYoGlView(activity: Activity) : YoGLSurfaceView(activity) {
    /**
     * Buffer that the monitor text is copied into on the main thread before it is set on the view.
     */
    protected val charArray = CharArray(128)

    /**
     * These three counters are refreshed from the renderer on every frame, then read later by the
     * formatters on the main thread.
     */
    protected var lastFps = 0
    protected var lastDrawCount = 0
    protected var lastTotalQuadCount = 0
    /**
     * Set by preloadXxhdpiUiAtlasTask. If it is still null when preload finishes, no HUD is built
     * and doLayout returns early.
     */
    protected var uiAtlasTask: UiAtlasTask? = null
    /**
     * Assigned only in doCreateHud, which runs only when uiAtlasTask is non-null. doLayout checks
     * the same condition before touching this field.
     */
    private lateinit var buttonContainer: LayoutContainer
    private var glPreloadTask: CompositeTask? = null
    /**
     * Becomes true only after a successful preload. doDispose uses it to decide whether the resize
     * listener was ever added.
     */
    protected var isGlPreloaded = false
    protected var monitorTextView: TextView? = null

    protected abstract fun doGlSurfaceCreated(glTask: CompositeTask)

    /**
     * The order matters here. The frame listener and finish callback are attached first, then the
     * subclass adds its child tasks, and only then is the composite started.
     */
    override fun doGlSurfaceCreated() {
        val glPreloadTask = CompositeTask()
        this.glPreloadTask = glPreloadTask
        renderer.onFrame.add { onDrawFrame(it) }
        glPreloadTask.name = "glPreload"
        glPreloadTask.onFinishCallback = rs.lib.mp.task.Task.Callback { onGlPreloadFinish(it) }
        doGlSurfaceCreated(glPreloadTask)
        glPreloadTask.start()
    }

    protected open fun doAAction() {}
    protected open fun doBAction() {}
    protected open fun doGlPreloadFinish() {}

    protected open fun doDrawFrame() {}

    /**
     * Used MB is total minus free heap, for example 200 − 50 = 150. Multiplying by 100, flooring
     * and dividing by 100 truncates to two decimals, so 123.456 becomes 123.45.
     */
    protected open fun doFormatMonitor(): StringBuilder {
        val sb = StringBuilder()
        sb.setLength(0)
        sb.append("FPS: ").append(lastFps).append("\n")
        val memoryMb = (Runtime.getRuntime().totalMemory() / (1024 * 1024).toDouble()
                - Runtime.getRuntime().freeMemory() / (1024 * 1024).toDouble())
        val mbMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024).toDouble()
        return sb.append("Memory: ").append(Math.floor(memoryMb * 100) / 100.toFloat())
            .append("/").append(Math.floor(mbMemory * 100) / 100.toDouble()).append(" MB")
    }

    private fun doCreateHud(): Container {
        val buttonContainer = doCreateButtonContainer()
        this.buttonContainer = buttonContainer
        return buttonContainer
    }

    private fun doCreateButtonContainer(): LayoutContainer {
        val uiManager = getStage().uiManager
        val config = ContainerConfig()
        config.setGap(uiManager.getScale() * 8)
        val buttonContainer = LayoutContainer(config)
        doFillButtons(buttonContainer)
        return buttonContainer
    }

    private fun doFillButtons(buttonContainer: LayoutContainer) {}

    /**
     * hd is an 8-unit margin scaled by the UI scale. With screen 1080, container width 200 and
     * scale 2, hd is 16, so x = 864 and y = 16, pinning the container to the top-right corner.
     */
    protected open fun doLayout() {
        if (uiAtlasTask == null) return
        val hd = 8 * getStage().uiManager.getScale()
        val buttonContainer = buttonContainer
        // Called before width is read below.
        buttonContainer.apply()
        val stageWidth = getStage().screenWidth
        buttonContainer.setX(stageWidth - buttonContainer.width - hd)
        buttonContainer.setY(hd)
    }

    /**
     * Both handlers post their hook to the main thread, so doAAction and doBAction never run on
     * the thread that fired the click.
     */
    protected fun fillABButtons(buttonContainer: LayoutContainer) {
        val aButton = ActionButton()
        aButton.init()
        aButton.clickEvent.add(onAAction)
        aButton.setLabel("A")
        buttonContainer.addChild(aButton)

        val bButton = ActionButton()
        bButton.init()
        bButton.clickEvent.add(onBAction)
        bButton.setLabel("B")
        buttonContainer.addChild(bButton)
    }

    private val onResize = EventListener<Any> {
        layout()
    }
    private val onAAction = EventListener<Event> {
        ThreadHub.getMainThread().post { doAAction() }
    }
    private val onBAction = EventListener<Event> {
        ThreadHub.getMainThread().post { doBAction() }
    }

    private fun layout() {
        doLayout()
    }

    internal fun onDrawFrame(event: Any?) {
        doDrawFrame()
        lastFps = renderer.getFps()
        lastDrawCount = renderer.getDrawCount()
        lastTotalQuadCount = renderer.getTotalQuadCount()

        // The posted block reads monitorTextView again, so a view cleared before it runs gets no
        // update.
        monitorTextView?.let {
            ThreadHub.getMainThread().post {
                val sb = doFormatMonitor()
                sb.getChars(0, sb.length, charArray, 0)
                monitorTextView?.setText(sb.toString())
            }
        }
    }

    // All memory figures are reported in megabytes
    protected fun fullFormatMonitor(): StringBuilder {
        val sb = StringBuilder()
        sb.setLength(0)
        sb.append("FPS: ").append(lastFps).append("\n")
            .append("Draw count: ").append(lastDrawCount).append("\n")
            .append("Quad count: ").append(lastTotalQuadCount).append("\n")
        val memoryMb = (Runtime.getRuntime().totalMemory() / (1024 * 1024).toDouble()
                - Runtime.getRuntime().freeMemory() / (1024 * 1024).toDouble())
        val mbMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024).toDouble()
        sb.append("Memory: ").append(Math.floor(memoryMb * 100) / 100.toFloat())
            .append("/").append(Math.floor(mbMemory * 100) / 100.toFloat()).append(
                " MB"
            )
            .append("\n").append("\n").append("App Texture Manager: ").append(
                "" + renderer.getTextureMemoryMb()
            ).append(" MB")
            .append("\n")
            .append("Total: ").append(
                Math.floor(
                    renderer.getTextureMemoryMb()
                            + Math.floor(
                        (Runtime.getRuntime().totalMemory() / (1024 * 1024).toDouble())
                    )
                ) * 100 / 100.toFloat()
            )
            .append(" MB")
        return sb
    }

    internal fun onGlPreloadFinish(event: TaskEvent) {
        // On failure it returns before isGlPreloaded is set, so no resize listener is added and
        // doDispose will not try to remove one.
        if (!event.task.isSuccess) return
        isGlPreloaded = true
        val uiAtlasTask = this.uiAtlasTask
        val stage = getStage()
        if (uiAtlasTask != null) {
            PixiRendererHost.getInstance().setUiAtlas(uiAtlasTask.getAtlas())
            val uiManager = stage.uiManager
            uiManager.setInit(StageInit(uiManager))
            val hud = doCreateHud()
            stage.addChild(hud)
        }
        doGlPreloadFinish()
        layout()
        // Registered only after the first layout, so later resizes re-run doLayout.
        stage.resizeEvent.add(onResize)
    }

    protected fun preloadXxhdpiUiAtlasTask(): UiAtlasTask {
        // Storing the task in uiAtlasTask is what makes onGlPreloadFinish install its atlas and
        // build the HUD.
        val result = UiAtlasTask(renderer, "ui", 2).also { this.uiAtlasTask = it }
        result.dpi = 4
        // The texture side is 512 times the density scale for dpi 4, truncated to an Int.
        result.textureSize = (DisplayDensity.instance.getScale(4) * 512).toInt()
        return result
    }

    override fun doDispose() {
        glPreloadTask?.let {
            // Only a preload that is still running is cancelled. A finished one is left alone.
            if (it.isRunning) {
                it.cancel()
            }
        }
        if (isGlPreloaded) {
            val stage = getStage()
            stage.resizeEvent.remove(onResize)
        }
        super.doDispose()
    }

}
