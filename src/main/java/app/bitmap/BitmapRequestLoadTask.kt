/*
 * Loads one bitmap, named either by a resource id or by a file path, in one of three ways: by
 * joining a load task already in BitmapCache, by reusing cached bitmap data, or by starting a new
 * BitmapLoadTask. doStart does the lookup on the main thread. LoadFinishListener takes the load
 * task's finish event and hands the result back on this task's thread controller, ending with done
 * or errorFinish. doCancel detaches the listener and releases the cache entry, and resourceId -1
 * marks path mode.
 */
package app.bitmap

import android.content.Context
import core.Log
import core.ThreadHub
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import util.HashUtil

open class BitmapRequestLoadTask : Task {
    private var bitmapData: BitmapData? = null

    private var resourceId = -1

    private val path: String?

    private var loader: BitmapLoadTask? = null

    /**
     * Copied into each new BitmapLoadTask inside the posted doStart block, so setSizeLimit must
     * run before that block does.
     */
    private var sizeLimit = 0xffffff

    private var context: Context? = null

    private val loadFinishListener: LoadFinishListener = LoadFinishListener()

    inner class LoadFinishListener : EventListener<Event> {
        override fun onEvent(event: Event?) {
            // A cancelled request ignores the event; doCancel also removes this listener on the
            // main thread.
            if (isCancelled) {
                return
            }
            val loadTask = (event as TaskEvent).task as BitmapLoadTask
            if (BitmapCache.isDebug()) {
                Log.debug("BitmapRequestLoadTask, LoadTask.onLoadFinish(), $name, cancelled=${loadTask.isCancelled}, task=${HashUtil.formatHash(loadTask.hashCode())}")
            }
            // Unsubscribes at once, so a load task shared with other requests does not call back
            // here again.
            loadTask.onFinishSignal.remove(this)
            if (loadTask.isCancelled) {
                errorFinish(RsError("error", "Cancelled"))
                return
            }

            val bitmapData = loadTask.getBitmapData()
            val error = loadTask.error
            // A load that gives neither data nor an error throws rather than finishing with null
            // data.
            if ((error == null && bitmapData == null)) {
                error("bitmap is null with no error, path=$path")
            }
            // The fields are written and the task finished on this task's own thread controller,
            // not on the loader's thread.
            getThreadController().post {
                this@BitmapRequestLoadTask.loader = null
                this@BitmapRequestLoadTask.bitmapData = bitmapData
                if (error != null) {
                    errorFinish(error)
                    return@post
                }
                // Cancellation can land between the event and this posted block, so it is checked
                // again before done.
                if (isCancelled) {
                    return@post
                }
                done()
            }
        }
    }


    /**
     *
     * @param context context
     * @param resourceId id of the resource to load
     */
    constructor(context: Context?, resourceId: Int, name: String) : super() {
        super.name = "${name}-resourceId=${resourceId}"
        this.context = context
        this.resourceId = resourceId
        this.path = null

    }

    /**
     * from a path
     * @param path path of the bitmap to load
     * @param name name of the task
     */
    constructor(path: String, name: String) : super() {
        super.name = "${name}-path=${path}"
        this.path = path
        this.resourceId = -1
    }

    private fun resolveLoader(): BitmapLoadTask? {
        ThreadHub.mainThread().checkThread()
        return if (resourceId != -1) {
            BitmapCache.getLoadTask(resourceId)
        } else BitmapCache.getLoadTaskForPath(checkNotNull(path))
    }

    fun getBitmapData(): BitmapData? {
        return bitmapData
    }

    private fun removeFromCache() {
        ThreadHub.mainThread().checkThread()
        if (resourceId != -1) {
            BitmapCache.remove(resourceId)
        } else BitmapCache.removePath(checkNotNull(path))
    }

    override fun doCancel() {
        if (BitmapCache.isDebug()) {
            Log.debug("BitmapRequestLoadTask.doCancel(), $name")
        }

        ThreadHub.mainThread().post {
            loader?.let {
                it.onFinishSignal.remove(loadFinishListener)
                loader = null
            }
            release()
        }
    }

    override fun doFinish(event: TaskEvent) {
        if (BitmapCache.isDebug()) {
            Log.debug("BitmapRequestLoadTask.doFinish(), $name")
        }
    }

    override fun doStart() {
        if (BitmapCache.isDebug()) {
            Log.debug("BitmapRequestLoadTask.doStart(), $name")
        }
        ThreadHub.mainThread().post {
            // The cache entry for this id or path is removed before any of the lookups below.
            removeFromCache()

            if (isCancelled) {
                return@post
            }

            val cachedLoadTask = resolveLoader()
            // A load task already in the cache is joined by subscribing to its finish event
            // instead of starting a second load.
            if (cachedLoadTask != null) {
                loader = cachedLoadTask
                loader!!.onFinishSignal.add(loadFinishListener)
                return@post
            }
            bitmapData = null

            // A non-null path takes precedence; otherwise the resource id is used.
            bitmapData = if (path != null) BitmapCache.getBitmapDataForPath(path) else BitmapCache.getBitmapData(resourceId)
            if (bitmapData != null) {
                // Cached data finishes the task without loading, still posted to the task's own
                // thread controller.
                getThreadController().post {
                   if (!isCancelled) {
                       done()
                   }
                }
                return@post
            }

            var task: BitmapLoadTask
            if (path != null) {
                task = BitmapLoadTask(path)
            } else {
                // Resource mode needs the context from the first constructor; the path constructor
                // leaves it null.
                if (context == null) {
                    error("Unexpected input, path=${path}, context=${context}")
                }
                task = BitmapLoadTask(context!!, resourceId)
            }
            task.setSizeLimit(sizeLimit)
            task.onFinishSignal.add(loadFinishListener)
            loader = task
            task.start()
        }
    }

    fun release() {
        ThreadHub.mainThread().post {
            if (resourceId != -1) {
                BitmapCache.release(resourceId)
            } else {
                BitmapCache.releasePath(checkNotNull(path))
            }
        }
        // bitmapData is cleared at once, while the cache release runs later on the main thread.
        bitmapData = null
    }

    fun getSizeLimit(): Int {
        return sizeLimit
    }

    /**
     * @param value size limit
     */
    fun setSizeLimit(value: Int) {
        sizeLimit = value
    }

    override fun toString() = "${super.toString()}, path=$path"
}
