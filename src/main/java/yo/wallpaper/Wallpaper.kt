/*
 * Runs an animated OpenGL live wallpaper and keeps it in step with the wallpaper framework's
 * lifecycle, screen, lock and remote-config events. Framework callbacks mostly hand their work to
 * the main thread through ThreadHub, and any work that touches the scene goes onto the renderer
 * surface's event queue. onCreate builds the sound manager and controller. onSurfaceCreated builds
 * the renderer and view and posts creation of the scene loader. The surface-created event then
 * tells the view and loader the surface is ready. initScene and onLocationReady build and start
 * the scene, and a posted releaseResources tears it down. The flags isDestroyed, surfaceCreated,
 * isInitialized, started and isPaused gate each posted or queued block, because these blocks may
 * run after the state they expect has changed.
 */
package yo.wallpaper

import android.Manifest
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceHolder
import androidx.core.app.NotificationCompat
import host.Host
import f6.EventQueue
import f6.WallpaperService
import time.Clock
import core.DebugFlags
import core.CrashReporter
import core.Log
import core.ThreadHub
import app.home.HomeIntents
import app.system.Logger
import app.system.RsSystemContext
import jb.AppLandscapeContext
import k6.SurfaceRenderer
import o7.TouchEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import vg.WallpaperSceneLoader
import vg.WallpaperController
import sound.SoundManager
import wg.GlModel
import x5.Permissions
import x6.Localization
import xg.WallpaperView
import device.MemoryInfo
import y5.PendingIntents
import ad.LandscapeContext
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel
import yo.lib.mp.model.options.EggHuntOptions
import renderhost.PixiRendererHost
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RendererHost

/**
 * Service that creates one WallpaperEngine per engine request and holds the small queued actions
 * those engines run.
 */
class Wallpaper : WallpaperService() {

    /**
     * Engine state is spread across lateinit fields that are filled at different lifecycle steps,
     * so each reader first checks the flag that marks the step which assigned the field.
     */
    inner class WallpaperEngine : Engine() {
        /**
         * Assigned in onCreate and disposed in releaseResources only when isInitialized is true.
         */
        lateinit var soundManager: SoundManager
            private set
        lateinit var controller: WallpaperController
        /**
         * Null until the main-thread post from onSurfaceCreated runs, and null again after
         * releaseResources, so checkNotNull on it throws in either window.
         */
        private var sceneLoader: WallpaperSceneLoader? = null
        /**
         * Assigned in initScene, so the screen listeners and AutoUpdateAction check isInitialized
         * before reading it.
         */
        lateinit var glModel: GlModel
        /**
         * Assigned in onSurfaceCreated; code tests surfaceCreated before touching it, since
         * reading an unassigned lateinit throws.
         */
        lateinit var view: WallpaperView
            private set
        /**
         * true after the scene has been initialized
         */
        var isInitialized = false
            private set
        /**
         * Copied from remote config in onLocationReady and on every config change, then handed to
         * setAutoUpdate on the render queue.
         */
        var aggressiveBackgroundDownload = false
        private var userPresentReceiver: UserPresentReceiver? = null
        var isDestroyed = false
            private set
        /**
         * Set by the engine's own onSurfaceCreated, while glSurfaceCreated is set by the
         * renderer's surface event, and both are needed before surface work proceeds.
         */
        private var surfaceCreated = false
        private var glSurfaceCreated = false
        var isPaused = false
            private set
        /**
         * True once the landscape has been set on the view.
         */
        var started = false
            private set
        lateinit var landscapeContext: LandscapeContext
        /**
         * Last xOffset seen by onOffsetsChanged, kept even while paused so RefreshAction can
         * reapply it on resume.
         */
        var offset = 0f
            private set
        /**
         * Cached so the notification channel is created at most once per engine.
         */
        private var notificationChannel: NotificationChannel? = null

        /**
         * Throws IllegalStateException while the renderer surface is not created, which is why
         * callers test surfaceCreated or view.surface.isCreated first.
         */
        val eventQueue: EventQueue
            get() {
                check(view.surface.isCreated)
                return view.surface.eventQueue
            }

        val context: Context
            get() = this@Wallpaper

        /**
         * Registered on the renderer in onSurfaceCreated and removed in releaseResources.
         */
        private val surfaceListener: EventListener<Any> = EventListener<Any> {
            Logger.d("Wallpaper.onSurfaceCreated()")
            if (glSurfaceCreated) {
                // here we report an error if context is lost and needs to be recreated
                CrashReporter.report(IllegalStateException("Wallpaper, glSurface already created, context lost?, isGlSurfaceCreated=" + view.surface.isCreated))
            }
            // Recorded before the early return below, so a later repeat event is still reported.
            glSurfaceCreated = true

            if (!surfaceCreated) {
                return@EventListener
            }
            view.onSurfaceReady()
            // The scene loader is created by a main-thread post in onSurfaceCreated, so telling it
            // the surface is ready is also posted to the main thread to run after it has been set.
            ThreadHub.getInstance().postToMain {
                if (isDestroyed) return@postToMain
                checkNotNull(sceneLoader).onSurfaceReady()
            }
        }
        /**
         * Applies remote config changes to the background download mode.
         */
        private val aggressiveDownloadListener: EventListener<Any> = EventListener<Any> {
            // The new value is stored even before a surface exists, so onLocationReady picks up
            // the latest setting when it runs.
            aggressiveBackgroundDownload = YoModel.remoteConfig.isAggressiveBackgroundDownloadAllowed
            if (!surfaceCreated) {
                return@EventListener
            }
            if (!view.surface.isCreated) {
                return@EventListener
            }
            // AutoUpdateAction itself does nothing until the scene is initialized, so an early
            // config change is harmless once queued.
            eventQueue.add(AutoUpdateAction(this))
        }

        /**
         * Added to screen-on events, where it clears the current-weather download delay that
         * weatherListener may have set at screen-off. For providers limited in the background, it
         * also starts a weather load.
         */
        private val locationListener: EventListener<Event> = EventListener<Event> {
            if (!isInitialized) {
                return@EventListener
            }
            val location = glModel.location
            if (location.mainId == null) {
                return@EventListener
            }
            val weather = location.weather
            val current = weather.current
            current.downloadDelay = 0L
            if (YoModel.remoteConfig.isProviderLimitedInBackground(current.lastResponseProviderId)) {
                current.loadWeather(true, 300000L, false)
            }
        }

        /**
         * Added to screen-off events; for providers limited in the background, it sets the
         * download delay from the remote config key, which locationListener resets to 0 at the
         * next screen-on.
         */
        private val weatherListener: EventListener<Event> = EventListener<Event> {
            if (!isInitialized) {
                return@EventListener
            }

            val weatherController = glModel.location.weather.current
            if (YoModel.remoteConfig.isProviderLimitedInBackground(weatherController.lastResponseProviderId)) {
                val weatherDelay = YoModel.remoteConfig.getLong("limit_background_weather_delay_ms")
                weatherController.downloadDelay = weatherDelay
            }
        }

        /**
         * Returns true while the keyguard restricts input, that is while the lock screen is shown.
         */
        private fun isKeyguardLocked(): Boolean {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.inKeyguardRestrictedInputMode()
        }

        /**
         * Posts a notification that opens the home activity with the wallpaper location-permission
         * action. Because a fixed notification id is used, a repeat call replaces the shown
         * notification rather than adding another.
         */
        private fun showLocationPermissionNotification() {
            val context = RsSystemContext.get().context
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(context, "yowindow")
            builder.setAutoCancel(true)
            // Channels exist only from API 26, so older devices build the notification without
            // one; the same "yowindow" id names the builder's and the channel's id.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (notificationChannel == null) {
                    val channelName = Localization.get("YoWindow")
                    val channel = NotificationChannel("yowindow", channelName, NotificationManager.IMPORTANCE_HIGH)
                    notificationChannel = channel
                    manager.createNotificationChannel(channel)
                }
                builder.setChannelId("yowindow")
            }
            builder.setSmallIcon(R.drawable.ic_near_me_white_24dp)
            builder.setContentTitle(Localization.get("YoWindow Weather") + " - " + Localization.get("Wallpaper"))
            builder.setContentText(Localization.get("Location permission required"))
            val intent = HomeIntents.create(context).apply {
                this.action = "yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"
            }
            // FLAG_UPDATE_CURRENT makes a repeat call reuse the existing pending intent for this
            // request code and update its extras.
            val pendingIntent = PendingIntents.getActivity(context, 36, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pendingIntent)
            val notification = builder.build()
            manager.notify(1, notification)
        }

        /**
         * Reads the lock state on the calling thread, then queues its assignment to the view root
         * on the render queue. Before started the landscape is not set, so nothing is queued.
         */
        private fun refreshWeather() {
            if (!started) {
                return
            }

            val isKeyguardLocked = isKeyguardLocked()

            eventQueue.add {
                if (isDestroyed) {
                    return@add
                }
                view.root.isKeyguardLocked = isKeyguardLocked
            }
        }

        /**
         * Down time and event time are both the given time, with no modifier keys.
         */
        private fun obtainTouchEvent(action: Int, x: Int, y: Int, time: Long): MotionEvent {
            return MotionEvent.obtain(time, time, action, x.toFloat(), y.toFloat(), 0)
        }

        /**
         * A launcher tap arrives as COMMAND_TAP and is replayed on the render queue as a down and
         * an up at the same point and time. Every path ends in super.onCommand, so the returned
         * bundle is the base class's.
         */
        override fun onCommand(action: String, x: Int, y: Int, z: Int, extras: Bundle?, resultRequested: Boolean): Bundle? {
            if (action == WallpaperManager.COMMAND_TAP) {
                if (!surfaceCreated) {
                    return super.onCommand(action, x, y, z, extras, resultRequested)
                }
                if (!view.surface.isCreated) {
                    return super.onCommand(action, x, y, z, extras, resultRequested)
                }
                eventQueue.add {
                    if (isDestroyed) {
                        if (DebugFlags.isStrict) throw RuntimeException("isDestroyed=true")
                        return@add
                    }
                    val stage = view.stage
                    val time = System.currentTimeMillis()

                    val event = obtainTouchEvent(MotionEvent.ACTION_DOWN, x, y, time)
                    stage.dispatchPointerEvent(TouchEvent(event, time))
                    event.recycle()

                    val event2 = obtainTouchEvent(MotionEvent.ACTION_UP, x, y, time)
                    stage.dispatchPointerEvent(TouchEvent(event2, time))
                    event2.recycle()
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested)
        }


        /**
         * Tears down in reverse of setup. Each guard mirrors the flag set by the step that created
         * the object, so an engine destroyed before its surface or scene existed skips the view,
         * model and sound steps instead of reading unassigned fields.
         */
        private fun releaseResources() {
            if (surfaceCreated) {
                // The queue is disposed before the scene loader is cancelled, so no queued action
                // runs against a view that is being released below.
                eventQueue.dispose(true)
            }
            sceneLoader?.cancel()
            sceneLoader = null
            if (surfaceCreated) {
                view.surface.surfaceEvents.remove(surfaceListener)
            }
            // controller is assigned in onCreate, so it is disposed without a guard.
            controller.dispose()
            if (surfaceCreated) {
                view.release()
            }
            if (isInitialized) {
                soundManager.dispose()
                glModel.dispose()
            }
            unregisterReceiver(userPresentReceiver)
            userPresentReceiver = null
            // aggressiveDownloadListener is added only from onLocationReady, which first sets
            // started, so started marks that it may be registered.
            if (started) {
                YoModel.remoteConfig.onChange.remove(aggressiveDownloadListener)
            }
            // Both listeners are added together in subscribeListeners, so the presence of one
            // stands for both.
            if (Host.getInstance().screenOnEvents.contains(locationListener)) {
                Host.getInstance().screenOnEvents.remove(locationListener)
                Host.getInstance().screenOffEvents.remove(weatherListener)
            }
        }

        /**
         * The receiver registered here is unregistered in releaseResources; soundManager and
         * controller must exist before any surface callback uses them.
         */
        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            Logger.d("Wallpaper.Engine.onCreate(), thread=" + Thread.currentThread())
            userPresentReceiver = UserPresentReceiver()
            registerReceiver(userPresentReceiver, IntentFilter(Intent.ACTION_USER_PRESENT))

            setDrawMode(2)
            setTouchEnabled(true)
            soundManager = SoundManager(this@Wallpaper, "sound")
            controller = WallpaperController(this)
        }

        /**
         * isDestroyed is set synchronously, before anything is posted, so every block already
         * queued or posted sees it and bails out. Release runs on the main thread like the other
         * lifecycle work.
         */
        override fun onDestroy() {
            isDestroyed = true
            super.onDestroy()
            isPaused = true
            ThreadHub.getInstance().postToMain {
                Host.getInstance().onActivityStopped(isPreview)
                releaseResources()
            }
        }

        override fun onOffsetsChanged(xOffset: Float, yOffset: Float, xStep: Float, yStep: Float, xPixels: Int, yPixels: Int) {
            super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels)
            Logger.d("YoWallpaperService.Engine.onOffsetChanged(), xOffset=" + xOffset + ", engine=" + this + ", thread=" + Thread.currentThread())
            // offset is stored before the guards, so the latest scroll position survives a pause
            // and is reapplied by RefreshAction.
            ThreadHub.getInstance().postToMain {
                offset = xOffset
                if (isPaused) return@postToMain
                if (!started) return@postToMain
                if (isDestroyed) return@postToMain
                if (!surfaceCreated) return@postToMain
                eventQueue.add {
                    if (isDestroyed) {
                        if (DebugFlags.isStrict) throw RuntimeException("isDestroyed=true")
                        return@add
                    }
                    if (!surfaceCreated) {
                        if (DebugFlags.isStrict) throw RuntimeException("view is not created")
                        return@add
                    }
                    if (!isInitialized) return@add
                    // The viewport offset is set first, then the root is invalidated and applied,
                    // and only then is a frame requested, so the frame shows the new offset.
                    view.root.viewport.setOffset(xOffset)
                    view.root.invalidate()
                    view.root.apply()
                    glView.requestRender()
                }
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
        }

        /**
         * A second call is reported and ignored, so each engine has exactly one renderer and view.
         * The renderer is created and installed before super.onSurfaceCreated.
         */
        override fun onSurfaceCreated(holder: SurfaceHolder) {
            Logger.d("Wallpaper.onSurfaceCreated(), thread=" + Thread.currentThread())
            if (surfaceCreated) {
                CrashReporter.report(IllegalStateException("wallpaper.onSurfaceCreated() second time"))
                return
            }
            surfaceCreated = true
            var name = "wallpaper"
            if (isPreview) {
                name += " preview"
            }
            Log.i("Wallpaper.onSurfaceCreated(), name=" + name)

            val rendererFactory: RendererFactory = RendererFactory()
            val renderer = SurfaceRenderer(name, glView, rendererFactory)
            renderer.setFrameRate(30)
            renderer.surfaceEvents.add(surfaceListener)
            view = WallpaperView(this, renderer)
            // The loader is created in a main-thread post, so this method returns before
            // sceneLoader is set, and surfaceListener and onLocationReady must tolerate or check
            // that.
            ThreadHub.getInstance().postToMain {
                val sceneLoader = WallpaperSceneLoader(this@WallpaperEngine)
                sceneLoader.start()
                this.sceneLoader = sceneLoader
            }
            setRenderer(renderer)

            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
            super.onSurfaceCreated(holder)
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            Logger.d("Wallpaper.Engine.onSurfaceDestroyed(), engine=" + this + ", thread=" + Thread.currentThread())
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
        }

        /**
         * The destroyed check comes before super, so a destroyed engine forwards no visibility
         * change.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            if (isDestroyed) {
                return
            }

            super.onVisibilityChanged(visible)
            Logger.d("YoWallpaperService.Engine.onVisibilityChanged(), visible=" + visible + ", thread=" + Thread.currentThread())
            ThreadHub.getInstance().postToMain {
                if (!surfaceCreated) {
                    return@postToMain
                }
                refreshWeather()
                if (started) {
                    // The root's enabled state follows visibility only once the landscape is set;
                    // before that only the lock-state refresh is attempted.
                    eventQueue.add(SetEnabledAction(this, visible))
                }

                if (visible) {
                    glView.requestRender()
                }
            }
        }

        /**
         * Initializes the model, the stage and the landscape context
         */
        fun initScene() {
            this.glModel = GlModel()
            val lm = this.glModel.model
            lm.day.setDebugSeasonId(YoModel.debugSeasonId)
            lm.weatherController.setDebugWeather(YoModel.debugWeather)
            controller.initialize()
            val layoutBox = view.root
            val stage = view.stage
            stage.name = "Wallpaper stage"
            if (isPreview) {
                stage.name += " Preview"
            }
            stage.addChild(layoutBox)
            landscapeContext = AppLandscapeContext(stage.renderer, glModel.model, soundManager)

            landscapeContext.eggHunt = EggHuntModel(EggHuntOptions.jsonString)
            layoutBox.setVisible(true)
            view.surface.setSoundManager(soundManager)
            if (DebugFlags.flagsEnabled) {
                glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR or GLSurfaceView.DEBUG_LOG_GL_CALLS)
            }
            stage.setFlags(0)
            isInitialized = true
        }

        /**
         * Sets the loaded landscape on the view and starts the controller
         */
        fun onLocationReady() {
            started = true

            // Throws if the main-thread post from onSurfaceCreated has not set the scene loader
            // yet.
            val sceneLoader = checkNotNull(this.sceneLoader)

            val landscape = sceneLoader.getLandscape()
            view.setLandscape(checkNotNull(landscape))

            refreshWeather()

            val location = glModel.location
            val weather = location.weather
            val id = location.id

            ThreadHub.getInstance().postToMain {
                if (isDestroyed) return@postToMain
                YoModel.remoteConfig.onChange.add(aggressiveDownloadListener)
                aggressiveBackgroundDownload = YoModel.remoteConfig.isAggressiveBackgroundDownloadAllowed

                if (!DebugFlags.skipWeatherFromCache) {
                    if (MemoryInfo.lowMemory) {
                        val weatherService = Host.getInstance().model.weatherService()
                        weatherService.updateWeatherFromCache(id, "current")
                    } else {
                        eventQueue.add {
                            if (isDestroyed) return@add
                            val current = weather.current
                            current.setAutoUpdate(aggressiveBackgroundDownload)
                            current.autoUpdater.background = true
                        }
                    }
                }
            }

            if (location.isGeoLocation) {
                ThreadHub.getInstance().postToBackground {
                    if (isDestroyed) return@postToBackground
                    if (isPreview) {
                        return@postToBackground
                    }
                    val lastInteractiveTime = Host.getInstance().lastPauseTime
                    // only ask for the permission within 10 seconds after the app was left
                    if (Clock.now() - lastInteractiveTime >= 10000L) {
                        return@postToBackground
                    }
                    ensureLocationPermission()
                }
            }
            controller.start()
        }

        /**
         * Subscribes to screen on and off only while the engine is alive; releaseResources removes
         * both listeners.
         */
        fun subscribeListeners() {
            if (isDestroyed) {
                return
            }

            Host.getInstance().onWallpaperStart()
            Host.getInstance().screenOnEvents.add(locationListener)
            Host.getInstance().screenOffEvents.add(weatherListener)
        }

        fun ensureLocationPermission() {
            // Show notification for Android API greater equal 29
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION
                if (!Permissions.isGranted(context, permission)) {
                    showLocationPermissionNotification()
                }
            }
        }

        /**
         * The isPaused guard makes repeated pauses idempotent, so controller.stop and the host
         * pause notice run once per pause.
         */
        override fun onPause() {
            Logger.d("Wallpaper.onPause(), thread=" + Thread.currentThread())
            super.onPause()
            ThreadHub.getInstance().postToMain {
                if (isDestroyed) {
                    Logger.w("Wallpaper.Engine.onPause(), the engine is already destroyed")
                    return@postToMain
                }
                if (isPaused) return@postToMain
                isPaused = true
                controller.stop()
                Host.getInstance().onWallpaperPause()
            }
        }

        /**
         * Received when user unlocks the phone.
         */
        inner class UserPresentReceiver : BroadcastReceiver() {

            override fun onReceive(c: Context, intent: Intent) {
                // Both checks are needed: view is lateinit, and the eventQueue getter throws until
                // the renderer surface exists.
                if (surfaceCreated && view.surface.isCreated) {
                    refreshWeather()
                }
            }
        }

        /**
         * Proceeds only after a pause. Since isPaused starts false, the first resume after
         * creation does nothing. The controller restarts even without a surface. addFirst puts the
         * stored offset ahead of any work already queued.
         */
        override fun onResume() {
            Logger.d("Wallpaper.onResume(), thread=" + Thread.currentThread())
            super.onResume()
            ThreadHub.getInstance().postToMain {
                if (isDestroyed) return@postToMain
                if (!isPaused) return@postToMain
                isPaused = false

                controller.restart()

                if (!surfaceCreated) return@postToMain

                if (view.surface.isVisible) {
                    eventQueue.addFirst(RefreshAction(this))
                }

                Host.getInstance().onWallpaperResume()
                refreshWeather()

                glView.requestRender()
            }
        }


    }

    /** Creates a pixi renderer host for the given renderer. */
    class RendererFactory : RendererHost.Factory {
        /**
         * Wraps the renderer in a PixiRendererHost; it is passed to SurfaceRenderer in
         * onSurfaceCreated.
         */
        override fun create(renderer: MpPixiRenderer): RendererHost {
            return PixiRendererHost(renderer)
        }
    }

    /**
     * Reapplies the last stored scroll offset; it does nothing before the landscape is set.
     */
    private class RefreshAction(
        private val engine: WallpaperEngine,
    ) : () -> Unit {
        override fun invoke() {
            if (!engine.started) return
            engine.view.root.viewport.setOffset(engine.offset)
        }
    }

    /**
     * Pushes the current background-download setting into the weather auto-updater, skipping
     * uninitialized or destroyed engines.
     */
    private class AutoUpdateAction(
        private val engine: WallpaperEngine,
    ) : () -> Unit {
        override fun invoke() {
            if (!engine.isInitialized) return
            if (engine.isDestroyed) return
            engine.glModel.location.weather.current.setAutoUpdate(engine.aggressiveBackgroundDownload)
        }
    }

    /**
     * Enables or disables the view root on the render queue; it is queued only after started, so
     * the view exists.
     */
    private class SetEnabledAction(
        private val engine: WallpaperEngine,
        private val enabled: Boolean,
    ) : () -> Unit {
        override fun invoke() {
            if (engine.isDestroyed) return
            engine.view.root.setEnabled(enabled)
        }
    }

    /**
     * Each call returns a new engine, so a preview and the active wallpaper keep separate state.
     */
    override fun onCreateEngine(): WallpaperEngine {
        return WallpaperEngine()
    }

    companion object
}
