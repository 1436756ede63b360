package yo.wallpaper

import android.app.ActivityManager
import android.graphics.PixelFormat
import android.os.Looper
import android.service.wallpaper.WallpaperService
import com.squareup.picasso.Picasso
import core.AppFlags
import core.RemoteSettings
import host.Host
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
import testing.LocalServerTest
import testing.TestSystem
import yo.host.YoWindowApplication
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoRemoteConfig
import yo.lib.mp.model.location.LocationId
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
    private val remoteConfig = YoModel.remoteConfig
    private val remoteValues = HashMap<String, Any>()

    @After
    fun restore() {
        YoModel.remoteConfig = remoteConfig
        // As in HostTest: the start declares a beta build, and each test's Application sets
        // Picasso's singleton again.
        AppFlags.beta = false
        YoModel.store = Store.PLAY_STORE
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Remote settings the test gives, the rest at their defaults.
     */
    private fun useRemoteSettings() {
        val defaults = RemoteSettings.Default()
        YoModel.remoteConfig = YoRemoteConfig(object : RemoteSettings {
            override fun getBoolean(key: String) = remoteValues[key] as? Boolean ?: defaults.getBoolean(key)

            override fun getLong(key: String) = remoteValues[key] as? Long ?: defaults.getLong(key)

            override fun getString(key: String) = remoteValues[key] as? String ?: defaults.getString(key)
        })
    }

    private fun runUntil(condition: () -> Boolean) {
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
        val service = Robolectric.setupService(Wallpaper::class.java)
        val engine = service.onCreateEngine()
        attach(engine)
        val holder = engine.surfaceHolder
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920)
        engine.onVisibilityChanged(true)
        runUntil { engine.view.landscape?.view?.isOnStage == true }
        return engine
    }

    /**
     * The system attaches an engine before its first call, and isPreview() reads that attachment:
     * the test gives the engine one of a home-screen wallpaper (no preview).
     */
    private fun attach(engine: WallpaperService.Engine) {
        val wrapperClass = Class.forName("android.service.wallpaper.WallpaperService\$IWallpaperEngineWrapper")
        val unsafe = ReflectionHelpers.getStaticField<Any>(Class.forName("sun.misc.Unsafe"), "theUnsafe")
        val wrapper = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, wrapperClass)
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper)
    }

    @Test
    fun engineShowsTheHomeLandscapeAndKeepsItsWeatherUpToDate() {
        remoteValues["aggressive_background_download"] = true
        val engine = startEngine()
        assertTrue(engine.isInitialized)
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(LocationId.HOME)
        assertEquals(landscapeId, engine.view.landscape!!.info.id)
        val current = engine.glModel.location.weather.current
        runUntil { current.autoUpdater.isEnabled }
        assertTrue(current.autoUpdater.background)
        // The update loads the home's weather from the server into the landscape's moment.
        runUntil { !engine.glModel.model.weather.temperature.isNaN() }
        assertTrue(Host.getInstance().hasStartedActivities())
    }

    @Test
    fun lowMemoryShowsTheCachedWeatherWithoutUpdates() {
        remoteValues["aggressive_background_download"] = true
        TestSystem.loadModel()
        val request = YoModel.locationManager.createWeatherRequest(LocationId.HOME, "current")
        val cached = TestSystem.runToEnd(WeatherLoadTask(request)).record as CurrentWeatherRecord
        val downloadTime = cached.downloadTime
        val activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        val engine = startEngine()
        val current = engine.glModel.location.weather.current
        assertFalse(current.autoUpdater.isEnabled)
        assertNull(WeatherManager.getLoadTask(current.createRequest()))
        assertEquals(downloadTime, cached.downloadTime)
        assertEquals(cached.weather.temperature, engine.glModel.model.weather.temperature)
    }
}
