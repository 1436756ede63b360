/*
 * Runs the live wallpaper's engine under Robolectric through the calls the system makes (create,
 * surface, size, visibility, offsets, tap command and destroy) and checks how its view, landscape,
 * weather updater and host respond. startEngine is the shared path: it loads the model, installs
 * remote settings backed by remoteValues, attaches the engine so isPreview() can be read, feeds it
 * a 1080 by 1920 surface and waits for the landscape to reach the stage. remoteValues is read at
 * each lookup, and the tests fill it before starting the engine. Shared state a test changes is
 * put back in its finally block or in restore().
 */
package yo.wallpaper

import android.app.Activity
import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Looper
import android.os.PowerManager
import android.service.wallpaper.WallpaperService
import com.squareup.picasso.Picasso
import core.AppFlags
import core.RemoteSettings
import host.Host
import landscape.wallpaper.PhoneScreen
import landscape.wallpaper.TabletScreen
import options.WallpaperOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.PointerEvent
import testing.LocalServerTest
import testing.TestSystem
import yo.host.YoWindowApplication
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.cache.CurrentWeatherRecord

/**
 * The live wallpaper as the system runs it: the service the manifest registers makes an engine,
 * which gets its surface, its size and its visibility.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class WallpaperTest : LocalServerTest() {
    /**
     * This is read when JUnit creates the instance for a test, before any test swaps the config,
     * so restore() puts back the one that was there.
     */
    private val remoteConfig = YoModel.remoteConfig
    private val remoteValues = HashMap<String, Any>()

    @After
    fun restore() {
        YoModel.remoteConfig = remoteConfig
        // As in HostTest: the start declares a beta build, and each test's Application sets
        // Picasso's singleton again.
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        // Picasso keeps its instance in the static field singleton, and setSingletonInstance
        // throws while that is set, so the field is cleared for the next test's Application.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Remote settings the test gives, the rest at their defaults.
     */
    private fun useRemoteSettings() {
        val defaults = RemoteSettings.Default()
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings {
            // The as? casts let a value of the wrong type fall through to the default. For
            // example, an Int 600000 under a getLong key gives the default, which is why the test
            // below writes 600000L.
            override fun getBoolean(key: String) = remoteValues[key] as? Boolean ?: defaults.getBoolean(key)

            override fun getLong(key: String) = remoteValues[key] as? Long ?: defaults.getLong(key)

            override fun getString(key: String) = remoteValues[key] as? String ?: defaults.getString(key)
        })
    }

    private fun runUntil(condition: () -> Boolean) {
        // Each of the 1000 rounds moves the main looper's clock by 16 ms and sleeps 5 ms of real
        // time so background threads can post back. The condition is checked after each idle, so
        // even a condition that is already true costs one idle.
        for (i in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * The engine of a home-screen wallpaper, created, with its surface, shown, and run until its
     * landscape plays.
     */
    private fun startEngine(): Wallpaper.WallpaperEngine {
        TestSystem.loadModel()
        useRemoteSettings()
        // setupService creates the service and calls its onCreate before the engine is asked for.
        val service = Robolectric.setupService(Wallpaper::class.java)
        val engine = service.onCreateEngine()
        // Attaching comes before any lifecycle call, as the system does it.
        attach(engine)
        val holder = engine.surfaceHolder
        // The calls come in the system's order: create, surface created, surface sized to a 1080
        // by 1920 portrait, then visible. The phone screen test starts from that width of 1080.
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920)
        engine.onVisibilityChanged(true)
        // The landscape and its view stay null until loaded, so the safe calls compare with true
        // instead of throwing.
        runUntil { engine.view.landscape?.view?.isOnStage == true }
        return engine
    }

    /**
     * The system attaches an engine before its first call, and isPreview() reads that attachment:
     * the test gives the engine one of a home-screen wallpaper (no preview).
     */
    private fun attach(engine: WallpaperService.Engine) {
        // The wrapper is a hidden nested class, so it is named by string.
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafe = ReflectionHelpers.getStaticField<Any>(Class.forName("sun.misc.Unsafe"), "theUnsafe")
        // allocateInstance builds the wrapper without running a constructor, so its fields keep
        // their defaults. mIsPreview stays false, and isPreview() gives false, as for a
        // home-screen wallpaper.
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
    }

    @Test
    fun engineShowsTheHomeLandscapeAndKeepsItsWeatherUpToDate() {
        // This is set before the model loads and the engine starts; background mode is asserted
        // only once the updater has been awaited as enabled.
        remoteValues["aggressive_background_download"] = true
        TestSystem.loadModel()
        val home = LocationInfoCollection.get(YoModel.locationManager.resolveHomeId())
        val homeLandscape = home.landscape
        // The home's landscape is swapped for the town and put back in finally, so later tests get
        // the home's own landscape even if an assertion fails.
        home.landscape = NativeLandscapeIds.ID_LANDSCAPE_TOWN
        try {
            val engine = startEngine()
            assertTrue(engine.isInitialized)
            assertEquals(NativeLandscapeIds.ID_LANDSCAPE_TOWN, engine.view.landscape!!.info.id)
            val current = engine.glModel.location.weather.current
            runUntil { current.autoUpdater.isEnabled }
            assertTrue(current.autoUpdater.background)
            // The update loads the home's weather from the server into the landscape's moment.
            runUntil { !engine.glModel.model.weather.temperature.isNaN() }
            assertTrue(Host.getInstance().hasStartedActivities())
        } finally {
            home.landscape = homeLandscape
        }
    }

    @Test
    fun lowMemoryShowsTheCachedWeatherWithoutUpdates() {
        remoteValues["aggressive_background_download"] = true
        TestSystem.loadModel()
        val request = YoModel.locationManager.createWeatherRequest(LocationId.HOME, "current")
        // This load runs to its end before the engine exists, so the cache holds a record whose
        // downloadTime can be compared after the engine starts.
        val cached = TestSystem.runToEnd(WeatherLoadTask(request)).record as CurrentWeatherRecord
        val downloadTime = cached.downloadTime
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        // This is set before startEngine, so the engine starts while the system reports low
        // memory.
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        val engine = startEngine()
        val current = engine.glModel.location.weather.current
        assertFalse(current.autoUpdater.isEnabled)
        // No load task for the request, together with an unchanged downloadTime, shows that the
        // cached record was neither being loaded nor replaced.
        assertNull(WeatherManager.getLoadTask(current.createRequest()))
        assertEquals(downloadTime, cached.downloadTime)
        assertEquals(cached.weather.temperature, engine.glModel.model.weather.temperature)
    }

    @Test
    fun visibilityPausesTheStageAndUnlockingUpdatesTheLockScreenFlag() {
        val engine = startEngine()
        val renderer = engine.view.surface.renderer
        val landscapeView = engine.view.landscape!!.view
        assertTrue(landscapeView.isPlay)
        engine.onVisibilityChanged(false)
        // Once hidden, the test waits for both the renderer to go idle and the landscape to stop,
        // and then the host counts as paused. Showing the engine again reverses all three.
        runUntil { renderer.isIdle() && !landscapeView.isPlay }
        assertTrue(Host.getInstance().isPaused)
        engine.onVisibilityChanged(true)
        runUntil { !renderer.isIdle() && landscapeView.isPlay }
        assertFalse(Host.getInstance().isPaused)

        val app = RuntimeEnvironment.getApplication()
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        keyguard.setinRestrictedInputMode(true)
        // The engine is hidden and shown again after the keyguard shadow reports restricted input
        // mode. This gives it a visibility change under the new state before the flag is awaited.
        engine.onVisibilityChanged(false)
        engine.onVisibilityChanged(true)
        runUntil { engine.view.root.isKeyguardLocked }
        keyguard.setinRestrictedInputMode(false)
        // Clearing the shadow is followed by the broadcast the system sends on unlock, and the
        // flag is then awaited to clear.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        runUntil { !engine.view.root.isKeyguardLocked }
    }

    @Test
    fun removingTheWallpaperReleasesTheViewAndTheReceivers() {
        val engine = startEngine()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        engine.onDestroy()
        // Disposal is awaited before the receivers are checked; after it, no registered receiver
        // may be a UserPresentReceiver.
        runUntil { engine.view.stage.isDisposed }
        assertTrue(app.registeredReceivers.none { it.broadcastReceiver is Wallpaper.WallpaperEngine.UserPresentReceiver })
    }

    @Test
    fun homeScreenOffsetScrollsTheLandscapeAroundItsPivot() {
        val engine = startEngine()
        val landscape = engine.view.landscape!!
        val info = landscape.requireInfo()
        // The user's pivot a quarter across the landscape.
        info.setOrientationInfo(1, LandscapeInfo.OrientationInfo().apply { pivot.x = landscape.contentWidth / 4 })
        try {
            // With xOffset 0.5 and step 0.25, the expected ratio is 0.75 × 0.5 + 0.25 = 0.625.
            // That value is exact in float, so the equality in runUntil can hold.
            engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0)
            runUntil { landscape.view.scrollXRatio == 0.75f * 0.5f + 0.25f }
            // Locked, the landscape stays at its pivot whatever the page.
            WallpaperOptions.readJson(JsonUtil.parseObject("""{"wallpaper": {"scrollLocked": true}}"""))
            engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0)
            // The test waits for the offset of 1 to reach the viewport; the ratio must then still
            // be the pivot's 0.25.
            runUntil { engine.view.root.viewport.offset == 1f }
            assertEquals(0.25f, landscape.view.scrollXRatio)
        } finally {
            // This runs in finally, so the scroll lock and the pivot are reset for later tests
            // whatever the outcome.
            WallpaperOptions.readJson(null)
            info.setOrientationInfo(1, LandscapeInfo.OrientationInfo())
        }
    }

    @Test
    fun tapReachesTheStageAsATouchDownAndUp() {
        val engine = startEngine()
        val events = ArrayList<String>()
        engine.view.stage.onMotion.add { e: PointerEvent -> events.add(e.type + " " + e.getX() + "," + e.getY()) }
        // The tap lands at the surface's centre, 540 and 960 of 1080 by 1920. The stage must see a
        // down and then an up at that point, with the coordinates as floats.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 540, 960, 0, null, false)
        runUntil { events.size == 2 }
        assertEquals(listOf("down 540.0,960.0", "up 540.0,960.0"), events)
    }

    @Test
    fun phoneScreenFollowsTheStageAndItsDarkGlassTheSun() {
        val engine = startEngine()
        val stage = engine.view.stage
        // Child 0 is the phone screen in the default configuration; the sw600dp test below checks
        // that it is a tablet screen there.
        val screen = stage.getChildAt(0) as PhoneScreen
        assertEquals(1080f, screen.width)
        // Turning the surface to 1920 by 1080 must resize the screen to match, leaving its height
        // at 1080.
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 1920, 1080)
        runUntil { screen.width == 1920f }
        assertEquals(1080f, screen.height)

        val moment = engine.glModel.model
        // This finds the first container holding a child named darkGlass, and getChildByName then
        // takes that child.
        val glass = (screen.children.first { it is Container && it.getChildByNameOrNull("darkGlass") != null } as Container)
            .getChildByName("darkGlass")
        // Minute by minute through a day: the glass is clear with the sun below 3 degrees, dark
        // above 5, half way at 4.
        val start = moment.date - 12 * 3600000L
        for (minute in 0 until 24 * 60 step 7) {
            moment.setTime(start + minute * 60000L)
            // apply() follows each setTime before the sun's elevation and the glass alpha are
            // read.
            moment.apply()
            val elevation = moment.astro.sunMoonState.sunPosition.elevation.toFloat()
            assertEquals(((elevation - 3) / 2).coerceIn(0f, 1f), glass.alpha, 0.001f)
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletGetsTheTabletScreen() {
        val engine = startEngine()
        assertTrue(engine.view.stage.getChildAt(0) is TabletScreen)
    }

    @Test
    fun screenOffDelaysDownloadsOfProvidersLimitedInTheBackground() {
        remoteValues["aggressive_background_download"] = true
        // Only the provider named here is limited. The delay is a Long, 600000 ms or 10 minutes,
        // so the as? Long cast in getLong takes it.
        remoteValues["limit_background_weather_providers"] = "foreca"
        remoteValues["limit_background_weather_delay_ms"] = 600000L
        // The current weather's provider is set here and reset to null in finally.
        WeatherManager.setProviderId("current", "foreca")
        try {
            val engine = startEngine()
            val current = engine.glModel.location.weather.current
            // The test waits until a response has come from that provider before turning the
            // screen off.
            runUntil { current.lastResponseProviderId == "foreca" }
            val app = RuntimeEnvironment.getApplication()
            val power = shadowOf(app.getSystemService(PowerManager::class.java))
            // The shadow turns non-interactive before ACTION_SCREEN_OFF goes out, so the power
            // state agrees with the broadcast; ACTION_SCREEN_ON is likewise paired with
            // interactive again.
            power.setIsInteractive(false)
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
            // The delay equals the remote setting while the screen is off and must drop to 0 once
            // it is on.
            runUntil { current.downloadDelay == 600000L }
            power.setIsInteractive(true)
            app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            runUntil { current.downloadDelay == 0L }
        } finally {
            WeatherManager.setProviderId("current", null)
        }
    }

    @Test
    fun leavingTheAppShortlyBeforeAsksForBackgroundLocation() {
        TestSystem.loadModel()
        val locationManager = YoModel.locationManager
        locationManager.isGeoLocationEnabled = true
        try {
            // The user has just left the app.
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            // The activity is finished, paused and stopped before the wallpaper starts, as when
            // the user has just left the app.
            activity.get().finish()
            activity.pause().stop()
            startEngine()
            val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            // Exactly one notification is expected, and its text is compared in English.
            runUntil { notifications.size() == 1 }
            assertEquals("Location permission required", notifications.allNotifications[0].extras.getString(Notification.EXTRA_TEXT))
        } finally {
            locationManager.isGeoLocationEnabled = false
        }
    }
}
