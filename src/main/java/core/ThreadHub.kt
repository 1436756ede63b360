package core

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import rs.lib.mp.thread.ControllerRegistry
import rs.lib.mp.thread.HandlerThreadController
import rs.lib.mp.thread.ThreadController

/**
 * Access to the app's thread controllers (the main one and a background worker) and its clock.
 */
object ThreadHub {
    /**
     * Looks the main controller up in ControllerRegistry on every call rather than keeping it
     * here.
     */
    @JvmStatic
    fun getMainThread(): ThreadController = ControllerRegistry.mainThreadController

    /**
     * The main thread's controller, as [getMainThread] gives it.
     */
    @JvmStatic
    @get:JvmName("getMainInstance")
    val instance: ThreadController
        get() = getMainThread()

    /**
     * The hub itself, for callers that post work through it.
     */
    @JvmStatic
    fun getInstance(): ThreadHub = this

    /**
     * Returns at once; the lambda runs later on the main thread.
     */
    fun postToMain(lambda: () -> Unit) = getMainThread().post(lambda)

    fun postToBackground(lambda: () -> Unit) = workerThread().post(lambda)

    @JvmStatic
    fun mainThread(): ThreadController = getMainThread()

    /**
     * The controller of the calling thread, null on a thread that has none.
     */
    @JvmStatic
    fun currentController(): ThreadController? = ControllerRegistry.currentController

    /**
     * Made on first use. The first caller blocks until the worker has its controller.
     */
    private val worker: ThreadController by lazy {
        val thread = HandlerThread("worker")
        thread.start()
        // The controller belongs to the thread that constructs it, so it is made on the worker.
        val latch = CountDownLatch(1)
        // Written on the worker. The latch makes the write visible here before it is read.
        lateinit var controller: HandlerThreadController
        Handler(thread.looper).post {
            controller = HandlerThreadController(Handler(thread.looper))
            // Registered with its own thread, so it can be found from that thread.
            ControllerRegistry.register(controller, thread)
            latch.countDown()
        }
        // Blocks until the posted block has made and registered the controller.
        latch.await()
        controller
    }

    /**
     * The background thread that worker tasks run on; started on first use.
     */
    @JvmStatic
    fun workerThread(): ThreadController = worker

    /**
     * The app's coroutine scope: lives as long as the process; a failing child does not cancel
     * the others.
     */
    @JvmStatic
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    /**
     * Dispatchers.Main runs coroutines on the Android main thread.
     */
    @JvmStatic
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Main

    @JvmStatic
    fun backgroundDispatcher(): CoroutineDispatcher = Dispatchers.Default

    @JvmStatic
    fun currentTimeMs(): Long = System.currentTimeMillis()

    /**
     * The time now, ms, as time.TimeUtil gives it.
     */
    @JvmStatic
    fun now(): Long = time.TimeUtil.now()
}
