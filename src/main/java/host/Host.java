/*
 * Wires the whole app process together through one singleton. start2 runs the constructor, which
 * sets global flags, registers analytics, crash reporting, storage, file cache, scheduler,
 * activity callbacks and a screen on/off receiver. setModel then supplies the model, and
 * startModelTask launches a ModelTask whose finish callback runs onLoad. onLoad starts remote
 * config, billing, location, weather, ads, notifications and periodic work, then sets ready. Save
 * and write tasks from options, the weather cache and the location repository are added to a
 * WorkWatcher; runAfterWork posts items once that watcher is idle. Finished option saves restart a
 * 20-second idle timer that stops location tracking. Counters for started activities, screen
 * state, orientation and night mode are kept here and turned into event streams.
 */
package host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import resources.ResourceCache;

import kotlinx.coroutines.Deferred;

import core.DebugFlags;
import debug.LogConfig;

import common.Analytics;
import core.AppFlags;
import core.CrashReporter;
import common.DiagnosticsReporter;
import common.ModelFlags;
import common.TaskQueue;
import core.MpRunnable;

import app.home.LandscapeShareController;
import app.home.MainFragment;

import core.BuildInfo;
import app.system.Logger;
import core.RemoteSettings;
import app.system.RsSystemContext;

import app.location.LocationTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import platform.Platform;
import platform.ServiceFactory;
import platform.Services;
import platform.ShareLinkProvider;

import model.Model;
import model.ModelTask;

import widget.WidgetUpdater;

import scheduling.AlarmScheduler;

import registry.ActivityRegistry;
import registry.Flags;

import androidx.work.WorkManager;

import device.ConfigurationUtil;
import device.MemoryInfo;

import factory.AdPlatformFactory;
import ads.AdManager;
import notification.Notifier;
import time.TimeUtil;
import time.Timer;
import stats.StatsTracker;
import splash.SplashLoader;
import billing.BillingHelper;
import cache.FileCache;
import text.TextUtil;
import binding.ActivityBinding;
import config.ConfigStore;
import storage.ScopedStorage;
import content.ContentStore;
import features.Features;
import prefs.TemperatureNotification;
import billing.BillingModel;
import prefs.DefaultOptions;
import j6.AdPlatform;
import j6.InterstitialOwner;
import j6.NativeSplashOwner;
import j6.RewardedVideoOwner;
import j6.GdprController;
import work.WorkItem;
import lang.Result;
import util.StringUtil;
import threading.ThreadAssert;
import app.AppInfo;
import firebase.FirebaseAppInstance;
import runtime.NativeFeatures;
import network.InternetAccessLock;
import scene.Config;
import vg.WallpaperController;
import app.system.AppLog;
import provider.ProviderUtil;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.EventStream;
import rs.lib.mp.event.RsEvent;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.WorkWatcher;

import yo.activity.MainActivity;
import yo.alarm.lib.AlarmService;
import yo.alarm.lib.AlarmStateManager;
import yo.app.R;
import yo.host.YoWindowApplication;
import yo.host.service.OngoingNotificationService;
import yo.lib.mp.model.Edition;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.Version;
import yo.lib.mp.model.YoAdvertising;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.YoRemoteConfig;
import yo.lib.mp.model.landscape.LandscapeInfoCollection;
import yo.lib.mp.model.landscape.LoadShowcaseTask;
import yo.lib.mp.model.location.GeoLocationMonitor;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.options.DebugOptions;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.options.Options;
import yo.lib.mp.model.weather.MomentWeather;
import yo.lib.mp.model.weather.WeatherManager;
import yo.notification.rain.RainNotificationController;
import yo.notification.rain.WeatherUpdateWorker;

/**
 * Process-wide singleton; the constructor stores itself in instance, so getInstance works as soon
 * as construction begins.
 */
public class Host {
    /**
     * Stays null until start2 runs; getInstance throws rather than return null.
     */
    private static Host instance = null;
    /**
     * ID of the current location service in use
     * Depends on store and DebugOptions.
     */
    private String locationServiceId;

    public EventStream onCreateEvents = new EventStream<>();

    /**
     * Dispatched with null each time startedCount moves from 0 to 1 or from 1 to 0, so listeners
     * see only the edges of having any started activity or wallpaper.
     */
    public EventStream ioEvents = new EventStream<>();

    /**
     * Both screen streams fire only when the tracked screenOn value actually flips, so repeated
     * broadcasts do not produce repeated events.
     */
    public EventStream screenOnEvents = new EventStream<>();
    public EventStream screenOffEvents = new EventStream<>();
    /**
     * Fired only when the night-mode bit of the configuration flips, after the resource cache has
     * been invalidated.
     */
    public EventStream configChangedEvents = new EventStream<>();

    /**
     * Diagnostics primitive
     */
    public DiagnosticsReporter diagnostics;
    /**
     * Analytics service
     */
    public Analytics analytics;
    /**
     * Becomes true only on the last steps of onLoad, after every subsystem there has been created.
     */
    private boolean ready;
    public boolean initialized;

    /**
     * Field initializers run before the constructor body, so these factories already exist when
     * the constructor registers analytics and diagnostics.
     */
    public PlatformFactory platformFactory = new PlatformFactory();
    public ThreadPool threadPool = new ThreadPool();
    private Timer idleTimer;
    private FileCache fileCache;
    /**
     * Non-null when checkFloatSupport fails; the constructor then returns early and leaves nearly
     * every service below unset.
     */
    public Exception initError;
    public AdPlatformFactory analyticsFactory = new AdPlatformFactory();

    private BillingHelper billingHelper;

    private StatsTracker statsTracker;
    private ModelTask modelTask; // executed from UI thread
    /**
     * Created in onLoad; every listener that adds tasks to it is registered later in onLoad, so
     * those listeners see a non-null watcher.
     */
    private WorkWatcher workWatcher;
    /**
     * Adapter for shared code: isReady reports whether the model task has finished, and enqueue
     * routes work through startModelTask so it runs at once or after the task finishes.
     */
    public TaskQueue taskQueue = new TaskQueue() {
        @Override
        public boolean isReady() {
            return getInstance().isTaskFinished();
        }

        @Override
        public void enqueue(MpRunnable work) {
            getInstance().startModelTask(work);
        }
    };
    private Model myModel;
    private ConfigHandler configHandler;
    private final YoWindowApplication application;
    /**
     * Toggled only by pause and resume; no event is sent on change.
     */
    private boolean paused;
    /**
     * Set only when a finishing activity stops, not by pause.
     */
    private long lastPauseTime;
    private LocationHelper locationHelper;
    private StartupController startupController;
    private WeatherLoader weatherLoader;
    private SplashLoader splashLoader;
    private Notifier notifier;
    private AlarmScheduler alarmScheduler;
    private AdManager adManager;
    private WidgetUpdater widgetUpdater;
    private Scheduler scheduler;
    private final RainNotificationController rainNotificationController = new RainNotificationController();

    /**
     * For debug only.
     * In tracing mode method calls are recorded to a trace file.
     */
    private boolean tracingOnStart = false;
    /**
     * Same tracing switch as tracingOnStart, but wrapped around onLoad.
     */
    private boolean tracingOnLoad = false;

    private Host(YoWindowApplication myWindowApplication) {
        // Assigned first so anonymous services and listeners created below can reach the host
        // through getInstance.
        instance = this;
        this.application = myWindowApplication;
        AppFlags.test = false;
        // Analytics and crash reporting are registered before any other step, so the
        // CrashReporter.report calls later in this constructor have a service.
        core.Analytics.setService(analytics = platformFactory.createAnalytics());
        CrashReporter.setService(diagnostics = platformFactory.createDiagnostics());
        RsSystemContext.initialize(myWindowApplication);

        // Must precede the AppFlags.beta computation below, which reads YoModel.store.
        applyStoreSettings();
        // Read again at the end of the constructor to log how many milliseconds init took.
        startTimeMillis = System.currentTimeMillis();

        if (tracingOnStart) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 80 * 1024 * 1024);
        }

        // On failure the constructor stops here, so configHandler, fileCache, scheduler and the
        // receivers stay null.
        initError = checkFloatSupport();
        if (initError != null) {
            return;
        }

        // Portrait is the fallback when resources or their configuration are missing; uiMode then
        // stays 0, which reads as not night.
        orientation = Configuration.ORIENTATION_PORTRAIT;
        Resources resources = myWindowApplication.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                orientation = resources.getConfiguration().orientation;
                uiMode = resources.getConfiguration().uiMode;
            } else {
                CrashReporter.report(new IllegalStateException("myApplication.getResources().getConfiguration() is null"));
            }
        } else {
            CrashReporter.report(new IllegalStateException("myApplication.getResources() is null"));
        }

        // With applyStoreSettings having set Version.RELEASE true and the store to BETA, debug
        // ends up false and beta true.
        AppFlags.debug = !Version.RELEASE;
        AppFlags.beta = YoModel.store == Store.BETA || !Version.RELEASE;
        // AppFlags.test was set false at the top of the constructor, so all four verbose flags
        // become true.
        MainFragment.DEBUG = !AppFlags.test;
        DebugFlags.verbose = !AppFlags.test;
        LogConfig.verbose = !AppFlags.test;
        Config.test = AppFlags.test;
        WallpaperController.enabled = true;

        Flags.enabled = true;
        AppLog.enabled = true;

        if (AppFlags.debug) {
            applyDebugSettings();
        }

        if (AppFlags.beta) {
            ModelFlags.debug = true;
        }

        // Looks up the host at call time rather than capturing it, so bindings always come from
        // the current platformFactory.
        Services.serviceFactory = new ServiceFactory() {
            @Override
            public ActivityBinding getActivityBinding(Activity activity) {
                return Host.getInstance().platformFactory.createActivityBinding(activity);
            }
        };

        Services.shareLinkProvider = new ShareLinkProvider() {

            @Override
            public Deferred<Uri> getUri(String name) {
                return LandscapeShareController.ShareLinks.loadShareUri(name);
            }

        };

        Services.fileProviderAuthority = "yo.app.fileprovider";
        if (AppFlags.beta) {
            Logger.logFormat("Host", "init: using scoped storage %b", Platform.isScopedStorageUsed());
        }

        Services.configStore = new ConfigStore();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Scoped storage is switched on from API 29 (Q) upward.
        Platform.setScopedStorage(sdkVersion >= Build.VERSION_CODES.Q);
        Platform.scopedStorage = new ScopedStorage(myWindowApplication);
        Platform.contentStore = new ContentStore(myWindowApplication);
        Platform.configStore = Services.configStore;
        // Features are enabled only for debug or test builds.
        Features.instance.setEnabled(AppFlags.debug || AppFlags.test);
        if (AppFlags.beta) {
            enableOngoingNotifications();
        }

        OngoingNotificationService.enabled = true;

        // Registers a handler that discards every logger event.
        Logger.getSignal().add(ignoreEventHandler);

        LoadShowcaseTask.ourShowcaseIntroductionVersionCode = 644;

        configHandler = new ConfigHandler();

        // The billing helper exists only for the free edition; it remains null otherwise, and
        // onLoad calls start on it only under the same isFree check.
        if (YoModel.isFree()) {
            billingHelper = new BillingHelper(threadPool.getExecutor());
        }
        Options options = new DefaultOptions();
        YoModel.options = options;
        // The load task is attached here but not started.
        options.loadTask = new OptionsLoadTask(options);

        AdPlatform.provider = analyticsFactory.create();
        // Byte counts are divided by 1048576 (1024 × 1024) to get megabytes; for example a
        // maxMemory of 268435456 bytes logs as 256MB.
        String s = "Host.onCreate(), manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL + ", Android: " + sdkVersion + ", total memory: "
                + Runtime.getRuntime().maxMemory() / 1048576L + "MB, " + "memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB, "
                + "flavor: unlimitedBeta";

        // The architecture is appended and the line logged only outside test mode.
        if (!AppFlags.test) {
            //noinspection ReplaceWithStringBuilder
            s += ", arch: " + System.getProperty("os.arch");
            Logger.log(s);
        }

        Services.platformServices = platformFactory.createPlatformServices();

        RemoteSettings remoteSettings = platformFactory.createRemoteSettings();
        YoModel.remoteConfig = new YoRemoteConfig(remoteSettings);

        activityCallbacks = new ActivityCallbacks();
        myWindowApplication.registerActivityLifecycleCallbacks(activityCallbacks);

        fileCache = new FileCache();
        Services.fileCache = fileCache;

        scheduler = new Scheduler();
        scheduler.start();

        // Seeds screenOn with the real state so the receiver compares broadcasts against what the
        // screen was actually doing.
        screenOn = MemoryInfo.isScreenOn(myWindowApplication.getApplicationContext());
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        myWindowApplication.getApplicationContext().registerReceiver(screenReceiver, screenFilter);

        yo.alarm.lib.AlarmService.debug = AppFlags.debug;

        AlarmStateManager.debug = AppFlags.debug;
        // Alarm statistics are forwarded as analytics events with action and label values.
        AlarmStateManager.statsListener = (category, action, label) -> Host.trackEvent(category, action, label);

        ActivityRegistry.register(MainActivity.class);
        ProviderUtil.setAuthority("yo.app.deskclock.provider");

        if (tracingOnStart) {
            Debug.stopMethodTracing();
        }

        // A non-null result names the first resource that failed to load; storing it in
        // RsSystemContext.tag makes flushPending skip its work and makes onLoad return quietly on
        // a model error instead of throwing.
        String failedToLoadResources = findFailedResource();
        if (failedToLoadResources != null) {
            RsSystemContext.tag = failedToLoadResources;
            Logger.logTagged("Host", "init: failedToLoadResources!");
        }

        Picasso.Builder builder = new Picasso.Builder(myWindowApplication);
        Picasso.setSingletonInstance(builder.build());

        Logger.log("Host.init(), ms=" + (System.currentTimeMillis() - startTimeMillis));

        // The free edition with a billing helper bills through the store; onLoad repeats this
        // assignment after the ad setup.
        if (YoModel.isFree() && billingHelper != null) {
            YoModel.INSTANCE.getLicenseManager().billingModel = BillingModel.STORE;
        }
    }

    /**
     * One store constant gets its own fused location service id, every other store gets the other;
     * used whenever DebugOptions supplies no id.
     */
    public static String defaultLocationServiceId() {
        return YoModel.store.equals(Store.HUAWEI) ? "huawei_fused" : "google_fused";
    }

    public static Host getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ourInstance is null");
        }
        return instance;
    }

    /**
     * Sets the same flag the constructor later sets unconditionally.
     */
    private void enableOngoingNotifications() {
        OngoingNotificationService.enabled = true;
    }

    private void applyDebugSettings() {
        AppFlags.strict = false;
        Logger.printToFile = false;
        Logger.printThreads = false;
        YoRemoteConfig.DEBUG_NO_CACHE = false;
        Logger.verbose = true;
    }

    /**
     * The later store assignment replaces the earlier one, so the constructor continues with
     * Store.BETA, the UNLIMITED edition and RELEASE true.
     */
    private void applyStoreSettings() {
        YoModel.edition = Edition.UNLIMITED;
        Version.RELEASE = true;
        YoModel.store = Store.PLAY_STORE;
        YoModel.store = Store.BETA;
    }

    /**
     * The constructor publishes itself through instance, so the new object is not kept here.
     */
    static public void start2(YoWindowApplication myApplication) {
        new Host(myApplication);
    }

    @SuppressWarnings("unused")
    static public boolean isCreated() {
        return instance != null;
    }

    /**
     * Tracks an analytics event with the given action and label.
     */
    private static void trackEvent(String category, String action, String label) {
        Map<String, String> eventValues = new HashMap<String, String>();
        eventValues.put("action", action);
        eventValues.put("label", label);
        core.Analytics.logEvent(category, eventValues);
    }

    /**
     * Any remote config change reapplies all three remote-driven settings, whatever changed.
     */
    private void onRemoteConfigChanged(Object e) {
        applyRemoteConfig();
    }

    /**
     * Failure is logged with its exception unless running in a test environment; success logs the
     * token.
     */
    private static void onFirebaseToken(Task task) {
        if (!task.isSuccessful()) {
            if (!MemoryInfo.isTestEnvironment()) {
                String message = "Firebase.getInstanceId failed";
                Logger.logError(message, task.getException());
            }
            return;
        }
        Logger.log("Firebase token: " + task.getResult());
    }

    /**
     * Detect and track screen on/off.
     */
    private boolean screenOn;
    /**
     * On SCREEN_ON the actual state is read again and whichever event matches is sent if it
     * differs from screenOn; on SCREEN_OFF the action alone is trusted. Field initializers run
     * before the constructor, so the receiver exists when it is registered.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                boolean isOn = MemoryInfo.isScreenOn(getContext());
                if (screenOn != isOn) {
                    screenOn = isOn;
                    if (screenOn) {
                        screenOnEvents.dispatch();
                    } else {
                        screenOffEvents.dispatch();
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (screenOn) {
                    screenOn = false;
                    screenOffEvents.dispatch();
                }
            }
        }
    };
    /**
     * Kept as a field so the same listener instance is added to the remote config change signal.
     */
    private final EventListener remoteConfigListener = this::onRemoteConfigChanged;
    private int orientation;
    private int uiMode;
    private ActivityCallbacks activityCallbacks;
    /**
     * Created lazily by getResourceCache.
     */
    private ResourceCache resourceCache;

    private static void ignoreEvent(RsEvent event) {
        // do nothing
    }

    /**
     * A one-shot 20000 ms timer is made on first use; stop then start restarts it, so the timeout
     * counts from the latest finished save. For example, saves finishing at 0 s and 15 s stop
     * location tracking at 35 s.
     */
    private void onWorkFinished(RsEvent e) {
        if (idleTimer == null) {
            idleTimer = new Timer(20000L, 1);
            idleTimer.onTick.add(this::onTimeout);
        }
        idleTimer.stop();
        idleTimer.start();
    }

    /**
     * locationHelper is created in onLoad before the save listeners that start this timer are
     * registered.
     */
    private void onTimeout(RsEvent event) {
        locationHelper.stop();
    }

    /**
     * Location service is to be set from the options.
     */
    private final EventListener optionsListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                fileCache.refresh();
            }
            String serviceName = DebugOptions.INSTANCE.getLocationServiceId();
            if (serviceName == null) {
                serviceName = Host.defaultLocationServiceId();
            }
            if (TextUtil.equal(locationServiceId, serviceName)) return;
            locationServiceId = serviceName;
            GeoLocationMonitor tracker = getInstance().getModel().getLocationManager().getGeoLocationMonitor();
            tracker.setLocationService(platformFactory.createLocationService(application, locationServiceId));
        }
    };

    /**
     * Initialized before the constructor body runs, so it is non-null when added to the logger
     * signal.
     */
    private final EventListener<RsEvent> ignoreEventHandler = Host::ignoreEvent;
    /**
     * Weather cache saves are watched but do not restart the idle timer.
     */
    private final EventListener<RsEvent> cacheSaveListener = new EventListener<RsEvent>() {
        @Override
        public void onEvent(RsEvent event) {
            TaskEvent e = (TaskEvent) event;
            rs.lib.mp.task.Task task = e.getTask();
            workWatcher.add(task);
        }
    };
    /**
     * Option saves are watched, and their finish also restarts the idle timer; addOnce removes the
     * listener after one finish.
     */
    private final EventListener<RsEvent> saveTaskListener = new EventListener<RsEvent>() {
        @Override
        public void onEvent(RsEvent event) {
            TaskEvent e = (TaskEvent) event;
            rs.lib.mp.task.Task task = e.getTask();
            workWatcher.add(task);
            task.onFinishSignal.addOnce(workFinishListener);
        }
    };

    /**
     * Location repository write transactions are watched from the moment they start.
     */
    private final EventListener<RsEvent> writeStartListener = new EventListener<RsEvent>() {
        @Override
        public void onEvent(RsEvent event) {
            TaskEvent e = (TaskEvent) event;
            rs.lib.mp.task.Task task = e.getTask();
            workWatcher.add(task);
        }
    };

    private final EventListener<RsEvent> workFinishListener = new EventListener<RsEvent>() {
        @Override
        public void onEvent(RsEvent event) {
            onWorkFinished(event);
        }
    };

    /**
     * Skipped entirely when a resource failed to load at startup; otherwise trims the file cache
     * and then loads the splash. Returns null only to fit the posted lambda.
     */
    private Result flushPending() {
        if (RsSystemContext.tag != null) return null;
        fileCache.trim();
        splashLoader.load();
        return null;
    }

    private void onTaskFinished(TaskEvent e) {
        onLoad(e.getTask());
    }

    /**
     * Counts started activities plus started wallpaper engines; ioEvents fire on its 0/1 edges.
     */
    private int startedCount = 0;
    private Set<OrientationListener> orientationListeners = new HashSet<Host.OrientationListener>();

    public static long startTimeMillis;

    public interface OrientationListener {
        void onOrientationChanged(boolean isPortrait);
    }

    /**
     * The event is ignored; only the work is run.
     */
    private static void runWhenFinished(MpRunnable work, RsEvent e) {
        work.run();
    }

    /**
     * Posts the item to the main executor instead of running it inside the watcher's signal.
     */
    private static void onWorkFinished(final WorkItem workItem, RsEvent e) {
        Logger.log("myWorkWatcher.onFinishSignal()");
        RsSystemContext.get().getMainExecutor().post(workItem);
    }

    /**
     * Expects onLoad to have created workWatcher. If the watcher is already idle the item is
     * posted at once; otherwise a one-shot listener posts it when the watcher finishes, so each
     * call posts the item exactly once.
     */
    private Result checkWorkFinished(final WorkItem<Result> workItem) {
        Logger.log("myWorkWatcher.isFinished()=" + workWatcher.isFinished());
        if (workWatcher.isFinished()) {
            RsSystemContext.get().getMainExecutor().post(workItem);
        } else {
            workWatcher.onFinishSignal.addOnce(new EventListener<RsEvent>() {
                @Override
                public void onEvent(RsEvent event) {
                    onWorkFinished(workItem, event);
                }
            });
        }
        return null;
    }

    /**
     * The config handler sees every change first. Orientation listeners are told only when the
     * orientation value differs from the stored one. The stored uiMode is replaced only on a
     * night-mode flip; for example, a stored mode with UI_MODE_NIGHT_NO and a new night
     * configuration gives wasNight false, logs true, invalidates the resource cache and fires
     * configChangedEvents.
     */
    public void onConfigurationChanged(Configuration configuration) {
        Logger.logTagged("Host", "onConfigurationChanged");
        configHandler.onConfigurationChanged(configuration);
        int newOrientation = configuration.orientation;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            for (OrientationListener listener : orientationListeners) {
                listener.onOrientationChanged(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            }
        }
        // night mode bits of the stored ui mode
        boolean wasNight = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (wasNight != ConfigurationUtil.isNightMode(configuration)) {
            Logger.logFormat("Host", "nightModeChanged: %b", !wasNight);
            uiMode = configuration.uiMode;
            getResourceCache().invalidate();
            configChangedEvents.dispatch();
        }
    }

    /**
     * Runs as the model task's finish callback. A task error throws unless a resource failure was
     * tagged at startup, in which case it returns silently. setModel must have been called first
     * or this throws.
     */
    private void onLoad(rs.lib.mp.task.Task task) {
        ModelTask t = (ModelTask) task;
        if (t.getError() != null) {
            if (RsSystemContext.tag == null) {
                throw new IllegalStateException(t.getError().toString());
            }
            return;
        }
        Logger.log("Host.onLoad(), launchCount=" + GeneralSettings.getActivitySessionCount() + ", this=" + this);
        ThreadAssert.assertMainThread();

        if (myModel == null) {
            throw new IllegalStateException("myModel is null");
        }

        if (tracingOnLoad) {
            Debug.startMethodTracing("/sdcard/host_start.trace", 80 * 1024 * 1024);
        }

        long startTime = System.currentTimeMillis();
        TimeUtil.setGmtCorrectionMinutes(GeneralOptions.INSTANCE.getGmtCorrectionMinutes());
        long appCode = AppInfo.INSTANCE.getVersionCode();
        int lastCode = GeneralSettings.getLastVersionCode();
        // A version code of -1 means unknown. On an upgrade, for example last 600 and current 610,
        // the new code is stored and the remote config download timestamp is reset; on a first run
        // (last -1) the code is only stored.
        if (appCode != -1 && appCode != lastCode) {
            GeneralSettings.setLastVersionCode((int) appCode);
            if (lastCode != -1) {
                YoRemoteConfig.resetLastDownloadAttemptTimestamp();
            }
        }

        // Created before any listener that feeds it is registered below.
        workWatcher = new WorkWatcher();
        workWatcher.setWatcher(true);

        if (AppFlags.debug) {
            FirebaseAppInstance.init(application);
        }

        // The messaging token is requested only in debug builds and not for the one store excluded
        // here.
        if (AppFlags.debug && YoModel.store != Store.HUAWEI) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task1 -> onFirebaseToken(task1));
        }

        // Guarded so a failure reading the license state is reported without aborting onLoad.
        try {
            core.Analytics.setUserProperty("subscription_powered", StringUtil.fromBoolean(YoModel.INSTANCE.getLicenseManager().isSubscriptionPowered()));
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        // Constant false, so native features are always enabled here.
        boolean isNativeCrashDevice = false;
        Logger.log("isNativeCrashDevice=" + isNativeCrashDevice);
        NativeFeatures.enabled = !isNativeCrashDevice;

        // Starts remote config, then applies the current values once, because the change listener
        // only reacts to later changes.
        YoModel.remoteConfig.start();
        YoModel.remoteConfig.onChange.add(remoteConfigListener);
        applyRemoteConfig();

        if (YoModel.isFree()) {
            billingHelper.start();
        }

        LandscapeInfoCollection.get("com.yowindow.station").getManifest().drawableId = R.drawable.station_promo_512;
        LandscapeInfoCollection.get("com.yowindow.ocean").getManifest().drawableId = R.drawable.ocean_promo_512;

        startupController = new StartupController();
        startupController.start();

        YoModel model = YoModel.INSTANCE;
        model.getLicenseManager().start();

        // These registrations feed cache saves, option saves and location writes into the work
        // watcher; option changes also switch the location service.
        WeatherManager.getCache().onSaveTaskLaunch.add(cacheSaveListener);

        LocationManager locationManager = myModel.getLocationManager();
        locationHelper = new LocationHelper();

        weatherLoader = new WeatherLoader();
        weatherLoader.start();

        YoModel.options.onChange.add(optionsListener);
        YoModel.options.onSaveTaskLaunch.add(saveTaskListener);
        locationManager.repository.getWriteTransactionTask().onStartSignal.add(writeStartListener);

        // Resolved the same way as in optionsListener; storing the id lets that listener skip
        // changes that keep the same service.
        locationServiceId = DebugOptions.INSTANCE.getLocationServiceId();
        if (locationServiceId == null) {
            locationServiceId = defaultLocationServiceId();
        }
        LocationTracker service = platformFactory.createLocationService(application, locationServiceId);
        GeoLocationMonitor tracker = locationManager.getGeoLocationMonitor();
        tracker.setLocationService(service);

        // Reported as displayed only when the feature is supported, enabled in its settings and
        // notifications are allowed for the app.
        boolean enabled = TemperatureNotification.isSupported() && TemperatureNotification.settings.isEnabled() && NotificationManagerCompat.from(RsSystemContext.get().getContext()).areNotificationsEnabled();
        Map<String, String> map = new HashMap<>();
        map.put("displayed", StringUtil.fromBoolean(enabled));

        core.Analytics.logEvent("temperature_notification", map);
        locationManager.selectLocation("#home", true);
        splashLoader = new SplashLoader();

        YoModel.start();

        // For each slot the test flag picks a test or production id, then a store-specific id
        // replaces it, then the alternative-network id replaces that, so the last matching rule
        // wins. Interstitials have no test id for the default store, and the splash slot follows
        // YoAdvertising.IS_TESTING rather than AppFlags.test.
        if (YoModel.isFree()) {
            GdprController gdprController = AdPlatform.provider.getGdprController();
            YoAdvertising ad = YoModel.ad;
            ad.gdprController = gdprController;
            String rewardedSlotId = AppFlags.test ?
                    "ca-app-pub-3940256099942544/5224354917" : // test Rewarded Ad
                    "ADMOB_REWARDED_AD_UNIT_ID";
            if (YoModel.store == Store.HUAWEI) {
                rewardedSlotId = AppFlags.test ?
                        "testx9dtjwj8hp" :
                        "HUAWEI_REWARDED_AD_ID";
            }
            if (ad.getToUseMyTargetNetwork()) {
                rewardedSlotId = AppFlags.test ?
                        "45101" : // test
                        "MYTARGET_REWARDED_SLOT_ID";
            }
            ad.rewardedVideoOwner = new RewardedVideoOwner(rewardedSlotId, gdprController);
            String interstitialSlotId = "ADMOB_INTERSTITIAL_AD_UNIT_ID"; // real interstitial
            if (YoModel.store == Store.HUAWEI) {
                interstitialSlotId = AppFlags.test ?
                        "testb4znbuh3n2" :
                        "HUAWEI_INTERSTITIAL_AD_ID";
            }
            ad.interstitialOwner = new InterstitialOwner(interstitialSlotId, gdprController);

            String splashSlotId = YoAdvertising.IS_TESTING ?
                    "ca-app-pub-3940256099942544/2247696110" : // test native ad
                    "ADMOB_NATIVE_AD_UNIT_ID";
            if (YoModel.store == Store.HUAWEI) {
                splashSlotId = YoAdvertising.IS_TESTING ?
                        "testy63txaom86" :
                        "HUAWEI_NATIVE_AD_ID";
            }
            if (ad.getToUseMyTargetNetwork()) {
                splashSlotId = YoAdvertising.IS_TESTING ?
                        "6590" :
                        "MYTARGET_NATIVE_SLOT_ID";
            }
            ad.nativeSplashOwner = new NativeSplashOwner(splashSlotId, gdprController);
            if (billingHelper != null) {
                model.getLicenseManager().billingModel = BillingModel.STORE;
            }
        }
        // The model is started only after the global YoModel start and the ad setup.
        myModel.start();
        if (AppFlags.debug) {
            setupDebugWeather();
        }

        adManager = new AdManager();
        getResourceCache().prepare();

        notifier = new Notifier(application);
        // BuildInfo.useWorkers picks between WorkManager workers and the in-process notifier,
        // alarm scheduler and widget updater; the objects are created either way.
        if (!BuildInfo.useWorkers) notifier.start();
        statsTracker = new StatsTracker();
        alarmScheduler = new AlarmScheduler(application);
        if (BuildInfo.useWorkers) {
            WeatherUpdateWorker.schedule(application);
        } else {
            alarmScheduler.start();
        }
        widgetUpdater = new WidgetUpdater(application);
        if (BuildInfo.useWorkers) {
            // The named unique work is cancelled before the temperature leap worker is scheduled.
            WorkManager.getInstance(application).cancelUniqueWork("temperature_change_check");
            yo.notification.temperatureleap.WeatherUpdateWorker.schedule(application);
        } else {
            widgetUpdater.start();
        }

        // Posted, so flushPending runs after onLoad returns, when ready is already true.
        RsSystemContext.get().getMainExecutor().post(() -> flushPending());
        ready = true;

        if (tracingOnLoad) {
            Debug.stopMethodTracing();
        }
    }

    /**
     * Reads three remote keys on each call; myModel must be set.
     */
    private void applyRemoteConfig() {
        myModel.getLocationManager().setTransientWeatherRadiusMeters(YoModel.remoteConfig.getLong("transient_weather_radius_meters"));
        InternetAccessLock.setLock(YoModel.remoteConfig.getServerAccessLock());
        WeatherManager.firstHomeProviderIsDefault = YoModel.remoteConfig.getBoolean("first_home_weather_provider_is_default");
    }

    @SuppressWarnings("UnusedDeclaration")
    private Exception checkFloatSupport() {
        // sanity check of NaN handling
        if (!Float.isNaN(Float.NaN)) return new RuntimeException("NaN test failed");
        return null;

    }

    /**
     * Each drawable is checked in turn and resourceId is updated before each load, so a null
     * result or an exception returns the name of the first one that failed. The raw atlas lookup
     * returns 0 when it is missing. Null means every resource was found.
     */
    private String findFailedResource() {
        String resourceId = "settings";
        try {
            Drawable taskIcon = ContextCompat.getDrawable(application, R.drawable.ic_settings_grey600_24dp);
            if (taskIcon == null) return resourceId;
            resourceId = "ic_yowindow";
            taskIcon = ContextCompat.getDrawable(application, R.drawable.ic_yowindow);
            if (taskIcon == null) return resourceId;
            resourceId = "weatherIcon";
            taskIcon = ContextCompat.getDrawable(application, R.drawable.weather_icons_color_large_01);
            if (taskIcon == null) return resourceId;
            resourceId = "temperatureIcon";
            taskIcon = ContextCompat.getDrawable(application, R.drawable.t0);
            if (taskIcon == null) return resourceId;
        } catch (Exception e) {
            return resourceId;
        }

        Context context = getContext();
        int atlasId = context.getResources().getIdentifier("xhdpi_ui_bin", "raw", context.getPackageName());
        if (atlasId == 0) {
            resourceId = "uiAtlas";
            return resourceId;
        }

        return null;
    }

    private void setupDebugWeather() {
        applyDebugWeather();
    }

    private void applyDebugWeather() {
        YoModel.debugWeather = new MomentWeather();
    }

    public RainNotificationController getRainNotificationController() {
        return rainNotificationController;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Null until onLoad creates it, like the splash loader, alarm scheduler, widget updater, ad
     * manager and stats tracker.
     */
    public Notifier getNotifier() {
        return notifier;
    }

    public ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public Context getContext() {
        return application;
    }

    public SplashLoader getSplashLoader() {
        return splashLoader;
    }

    public ConfigHandler getConfigHandler() {
        return configHandler;
    }

    public Model getModel() {
        return myModel;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public AlarmScheduler getAlarmScheduler() {
        return alarmScheduler;
    }

    public WidgetUpdater getWidgetUpdater() {
        return widgetUpdater;
    }

    public long getLastPauseTime() {
        return lastPauseTime;
    }

    /**
     * Created on first use, which can be a night-mode change before onLoad prepares it.
     */
    public ResourceCache getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new ResourceCache(application);
        }
        return resourceCache;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    /**
     * Allowed once; a second call throws instead of replacing the model.
     */
    public void setModel(Model model) {
        Logger.log("Host.init(), model=" + model);
        if (myModel != null) {
            throw new IllegalStateException("myModel is already assigned");
        }
        myModel = model;
        Logger.log("Host.init(), myModel=" + myModel + ", this=" + this);

    }

    /**
     * False until startModelTask has created the task.
     */
    public boolean isTaskFinished() {
        return modelTask != null && modelTask.isFinished();
    }

    public boolean isReady() {
        return ready;
    }

    @SuppressWarnings("unused")
    public boolean hasStartedActivities() {
        return startedCount != 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public void removeOrientationListener(OrientationListener listener) {
        orientationListeners.remove(listener);
    }

    /**
     * Main thread only. The first call creates and starts the task with onLoad as its finish
     * callback. If the task is already finished, for example because it completed synchronously,
     * the work runs right away because no finish event will come. Otherwise the work is queued
     * once for the finish signal.
     */
    public ModelTask startModelTask(MpRunnable work) {
        ThreadAssert.assertMainThread();
        if (modelTask == null) {
            modelTask = new ModelTask();
            modelTask.onFinishCallback = event -> onTaskFinished(event);
            modelTask.start();
        }
        if (modelTask.isFinished()) {
            // synch finished, command will not be executed by onTaskFinished event
            if (work != null) work.run();
            return modelTask;
        }
        if (work != null) modelTask.onFinishSignal.addOnce(event -> runWhenFinished(work, event));
        if (!modelTask.isStarted()) {
            modelTask.start();
        }
        return modelTask;
    }

    /**
     * The check itself is posted, so it runs on the main thread after the current work.
     */
    public void runAfterWork(WorkItem<Result> item) {
        RsSystemContext.get().getMainExecutor().post(() -> checkWorkFinished(item));
    }

    /**
     * For example, with two started activities the first stop leaves a count of 1 and sends
     * nothing; the second reaches 0 and fires ioEvents.
     */
    public void onActivityStopped(boolean isFinishing) {
        if (isFinishing) {
            this.lastPauseTime = TimeUtil.now();
        }
        startedCount--;
        if (startedCount == 0) {
            ioEvents.dispatch(null);
        }
    }

    /**
     * Only the first start, a count of 1, fires ioEvents; later starts just count.
     */
    public void onActivityStarted() {
        startedCount++;
        if (startedCount == 1) {
            ioEvents.dispatch(null);
        }
    }

    /**
     * The live wallpaper's engine has started: it counts as a started activity until it is
     * destroyed (onActivityStopped).
     */
    public void onWallpaperStart() {
        onActivityStarted();
    }

    /**
     * The wallpaper is hidden: the app pauses as when its activity does.
     */
    public void onWallpaperPause() {
        pause();
    }

    /**
     * The wallpaper shows again.
     */
    public void onWallpaperResume() {
        resume();
    }

    /**
     * Idempotent; only the flag changes and no event is sent.
     */
    public void resume() {
        if (!paused)
            return;
        paused = false;
    }

    /**
     * Idempotent; lastPauseTime is not touched here.
     */
    public void pause() {
        if (paused)
            return;
        paused = true;
    }

    /**
     * Kept in a HashSet, so adding a listener twice has no effect and the notification order is
     * not defined.
     */
    public void addOrientationListener(OrientationListener listener) {
        orientationListeners.add(listener);
    }


    public StatsTracker getStatsTracker() {
        return statsTracker;
    }
}
