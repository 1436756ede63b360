/*
 * Holds the process-wide state built from the Application: a main-looper Handler and a controller
 * wrapping it, registered as the main-thread controller. It also offers helpers that check the
 * current thread. get() throws until initialize() has run; a second initialize() only logs a
 * warning. The companion's initializer tries to load the native library and records a failure in
 * nativeUnavailable.
 */
package app.system

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.preference.PreferenceManager
import b7.NetworkState
import i6.AppInit
import rs.lib.android.RslibMpNative
import rs.lib.mp.event.EventStream
import rs.lib.mp.thread.ControllerRegistry
import rs.lib.mp.thread.HandlerThreadController

class RsSystemContext private constructor(application: Application) {
    val handler: Handler = Handler(application.mainLooper)
    val dispatcher: HandlerThreadController = HandlerThreadController(handler)
    val context: Context = application

    /**
     * Registers the dispatcher against the thread running the constructor, so initialize belongs
     * on the main thread, as get()'s message also says.
     */
    init {
        val thread = Thread.currentThread()
        ControllerRegistry.register(dispatcher, thread)
        ControllerRegistry.mainThreadController = dispatcher
        AppInit.init(application)
    }

    /**
     * Looked up on each access rather than cached.
     */
    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Throws IllegalThreadStateException when called off the dispatcher's thread.
     */
    fun checkThread() {
        if (!dispatcher.isCurrentThread())
            throw IllegalThreadStateException()
    }

    /**
     * Depends only on the current network connection state.
     */
    fun isPlatformSupported(): Boolean {
        return NetworkState.isConnected
    }

    /**
     * Posts work to the main thread.
     */
    fun getMainExecutor(): Handler = handler

    /**
     * Dispatched when a guide over the app has finished.
     */
    val onGuideFinished = EventStream<Any?>()

    fun notifyGuideFinished() {
        // Dispatches null, so listeners receive no payload.
        onGuideFinished.dispatch(null)
    }

    fun isMainThread(): Boolean {
        return dispatcher.isCurrentThread()
    }

    companion object {
        private var instance: RsSystemContext? = null
        lateinit var tag: String

        @JvmField
        var nativeUnavailable = false

        /**
         * Runs once, when the companion is first used.
         */
        init {
            if (!RslibMpNative.instance.loadLibrary()) {
                nativeUnavailable = true
            }
        }

        @JvmStatic
        fun get(): RsSystemContext {
            if (instance == null) {
                throw RuntimeException("RsSystemContext is not initialized. Call RsSystemContext.initialize(Context) in main Activity.onCreate()")
            }
            return checkNotNull(instance)
        }

        @JvmStatic
        fun initialize(application: Application) {
            if (instance != null) {
                SystemLog.warn("RsSystemContext() called for the second time")
                return
            }
            // The instance is stored before SystemStartup.start runs, so get() already works
            // during startup.
            instance = RsSystemContext(application)
            SystemStartup.start(application)
        }
    }
}
