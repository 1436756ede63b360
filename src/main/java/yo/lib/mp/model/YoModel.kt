/*
 * Holds the app-wide model singletons (settings, remote config, location, landscape and license
 * managers, repositories, radar, ads) and drives startup through one shared LoadTask. Callers
 * reach that task through requestAccess or buildAsyncAccess. The task loads location, landscape
 * and options data, then handles a first launch, sets up networking and configures the weather and
 * location servers. Because options is lateinit, it has to be created before LoadTask adds its
 * load task, and doInit does that. start() separately starts the location and landscape managers
 * and the landscape repository.
 */
package yo.lib.mp.model

import app.AppInfo
import app.AppSettings
import core.Analytics
import core.AppFlags
import core.AsyncAccess
import core.Log
import core.RemoteSettings
import core.ThreadHub
import kotlin.random.Random
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import startup.StartupTasks
import units.UnitSystem
import util.ParamUtils
import yo.lib.mp.model.appdata.AppdataRepository
import yo.lib.mp.model.landscape.LandscapeRepository
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.radar.YoRadar
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.MomentWeather

object YoModel {
    @JvmStatic
    fun buildAsyncAccess():AsyncAccess {
        val tasks =
            CompositeTask()
        tasks.add(requestAccess())
        return AsyncAccess(tasks)
    }

    const val SERVER_CLIENT_ID = "android"
    const val SERVER_NAME1 = "android1"
    const val SERVER_NAME2 = "android2"
    const val SERVER_NAME3 = "android3"
    const val SERVER_NAME4 = "android4"
    const val BETA_SERVER_NAME = "beta"
    const val LOCATION_SERVER_NAME1 = "location1"
    const val LOCATION_SERVER_NAME2 = "location2"
    const val LOCATION_BETA_SERVER_NAME = "beta_location"
    const val CURRENT_WEATHER_PRELOAD_TIMEOUT = 2000L
    /**
     * Assigned in LoadTask.doInit unless it was set earlier; reading it before then throws.
     */
    lateinit var options: Options
    /**
     * The single load task that requestAccess hands out on every call.
     */
    var loadTask = LoadTask()

    @JvmStatic
    val settings: AppSettings
    @JvmField
    var remoteConfig: YoRemoteConfig
    val locationManager: LocationManager
    val landscapeManager: LandscapeManager
    val licenseManager: LicenseManager

    /**
     * Assigns the vals declared above without initializers; settings refers to the AppSettings
     * object itself.
     */
    init {
        this.settings = AppSettings
        this.remoteConfig = YoRemoteConfig(RemoteSettings.Default())
        this.locationManager = LocationManager()
        this.landscapeManager = LandscapeManager()
        this.licenseManager = LicenseManager()
    }

    @JvmField
    val landscapeRepo = LandscapeRepository()
    val showcaseRepo = LandscapeShowcaseRepository()
    val appdataRepo = AppdataRepository()
    val radar = YoRadar()
    @JvmField
    val ad = YoAdvertising()

    @JvmField
    var edition = Edition.UNLIMITED

    @JvmField
    var store = Store.PLAY_STORE

    @JvmField
    var avoidStoreLinking = false

    @JvmField
    var debugWeather: MomentWeather? = null
    @JvmField
    var debugSeasonId: String? = null
    @JvmField
    val SUPPORTED_LANGUAGES = arrayOf<String?>(
        "en", "es", "ar", "fa", "bg", "id", "bs", "ca", "et", "eu", "nl", "de", "sk", "cs", "da", "fr", "pl", "hu", "sv", "it", "no", "tr", "hr", "sr", "mk", "sl", "ru", "uk", "ro", "pt", "fi", "sq", "lv", "el", "ja", "ko", "chs", "cht", "vi", "be")

    @JvmStatic
    val isFree: Boolean
        get() = this.edition == Edition.FREE

    /**
     * Gives each location server even odds; for example, a draw of 0.3 returns
     * LOCATION_SERVER_NAME1.
     */
    private fun randomiseLocationServerName(): String {
        val random: Double = Random.nextDouble()
        if (random < 0.5) {
            return LOCATION_SERVER_NAME1
        }
        return LOCATION_SERVER_NAME2
    }


    /**
     * Splits [0, 1) into four quarter ranges, one per server. A draw of 0.6 passes the 0.5 check
     * and is below 0.75, so it returns SERVER_NAME4; only draws of 0.75 and above give
     * SERVER_NAME1.
     */
    private fun randomiseYoServerName(): String {
        val random = Random.nextDouble()
        if (random < 0.25) {
            return SERVER_NAME2
        }

        if (random < 0.5) {
            return SERVER_NAME3
        }

        if (random < 0.75) {
            return SERVER_NAME4
        }
        return SERVER_NAME1
    }

    @JvmStatic
    fun start() {
        this.locationManager.start()
        this.landscapeManager.start()
        landscapeRepo.start()
    }

    /**
     * Overrides are applied in order: beta uses the beta host or a debug URL, and a dev-mode test
     * build replaces both with a fixed URL and install id.
     */
    fun initYoServers() {
        val serverName = randomiseYoServerName()
        var serverUrl = "https://" + (if (AppFlags.isBeta) BETA_SERVER_NAME else serverName) + ".skyweather.example"
        if (AppFlags.isBeta) {
            DebugOptions.getServerUrl()?.let {
                serverUrl = it
            }
        }

        // A missing client id becomes an empty string before it is handed to YoServer.instantiate.
        var installId = GeneralSettings.clientId
        if (installId == null) installId = ""

        if (AppInfo.isTestBuild() && AppFlags.isDevMode) {
            // use a fixed test installation
            serverUrl = "https://mobile1.skyweather.example"
            installId = "tester"
        }

        YoServer.instantiate(serverUrl, installId)
        YoServer.version = 2
        val params = YoServer.params
        params.put("client", SERVER_CLIENT_ID)
        params.put("build", AppInfo.buildNumber())
        if (this.store === Store.HUAWEI) {
            params.put("hms", null)
        }

        // Taken after the client, build and store entries are set, so landscape requests start
        // with the same parameters.
        LandscapeServer.defaultParams = ParamUtils.copy(params)
        var locationServerName = randomiseLocationServerName()
        if (AppFlags.isBeta) {
            locationServerName = LOCATION_BETA_SERVER_NAME
        }
        val locationServer = "https://" + locationServerName + ".skyweather.example"

        YoServer.locationServerUrl = locationServer
    }

    /**
     * Fails the thread check when called from the wrong thread; otherwise it returns the same
     * loadTask every time.
     */
    fun requestAccess(): LoadTask {
        ThreadHub.instance.checkThread()
        return loadTask
    }


    class LoadTask : CompositeTask() {
        override fun doInit() {
            // Startup loading cannot be cancelled once it has begun.
            setCancellable(false)
            add(CallbackTask {
                Log.i("launchCount=" + YoModel.settings.getString("launchCount"))
            }, false, "successive")
            add(locationManager.loadTask)
            add(landscapeRepo.loadTask)
            var lpoInstallerTask: Task? = StartupTasks.installerTask
            if (lpoInstallerTask != null) {
                add(lpoInstallerTask, true)
            }
            // Creates options here only if nothing assigned them earlier, so that options.loadTask
            // exists to be added.
            if (!YoModel::options.isInitialized) {
                options = Options()
            }
            add(options.loadTask)
            // Runs after the options have loaded, so a null installVersion reliably marks the
            // first launch.
            add(CallbackTask {
                val installVersion = GeneralOptions.installVersion
                if (installVersion == null) {
                    this.handleFirstLaunch()
                }
                YoModelHelper.initNetworking()
                initYoServers()

                // Runs after initYoServers, so these entries replace the client and build values
                // set there.
                if (AppInfo.isTestBuild() && AppFlags.isDevMode) {
                    AppFlags.logNetworkBody = true
                    val params = YoServer.params
                    params.put("client", SERVER_CLIENT_ID)
                    params.put("build", "2.31.3")
                    Log.i("params.client=" + (params.get("client") as String))
                }
            }, false, "successive")

        }

        /**
         * Stores the install version, which keeps later launches out of this branch.
         */
        private fun handleFirstLaunch() {
            val version = AppInfo.installVersion()
            GeneralOptions.installVersion = version
            this.firstLaunchInitUnitSystem()
            Analytics.logEvent("host_first_launch", null)
        }

        private fun firstLaunchInitUnitSystem() {
            val system = UnitSystem.detectSystem()
            UnitSystem.setSystem(system)
            // Invalidates the options after the unit system changes.
            options.invalidate()
        }
    }
}
