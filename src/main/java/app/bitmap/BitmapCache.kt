package app.bitmap

import core.DebugFlags

/**
 * The bitmaps loading or loaded, by resource id or path: one [BitmapLoadTask] a key, shared by the
 * requests for it. A request takes a share when it starts the loader, joins it while it runs
 * ([getLoadTask]) or takes its bitmap ([getBitmapData]), and gives it back with [release]; the last
 * one out drops the entry, cancelling the load or releasing the bitmap. Main thread only.
 */
object BitmapCache {
    /**
     * Starts at 1: the share of the request that started the loader.
     */
    private class Entry(val loader: BitmapLoadTask) {
        var users = 1
    }

    private val items = HashMap<String, Entry>()

    fun hasItems(): Boolean = items.isNotEmpty()

    /**
     * One line per key, for debug logs.
     */
    fun describeItems(): String = items.entries.joinToString("\n") { "${it.key}: users=${it.value.users}, ${it.value.loader}" }

    /**
     * Logs the requests' steps.
     */
    fun isDebug(): Boolean = DebugFlags.verbose

    /**
     * The running loader of the resource, now shared by the caller too; null when none runs.
     */
    fun getLoadTask(resourceId: Int): BitmapLoadTask? = joinLoader(resourceKey(resourceId))

    fun getLoadTaskForPath(path: String): BitmapLoadTask? = joinLoader(path)

    /**
     * The resource's decoded bitmap, now shared by the caller too; null when there is none.
     */
    fun getBitmapData(resourceId: Int): BitmapData? = takeBitmapData(resourceKey(resourceId))

    fun getBitmapDataForPath(path: String): BitmapData? = takeBitmapData(path)

    /**
     * Drops the resource's entry when its load failed or was cancelled, so the next request
     * loads it again.
     */
    fun remove(resourceId: Int) = removeFailed(resourceKey(resourceId))

    fun removePath(path: String) = removeFailed(path)

    /**
     * Gives back one share of the resource's entry.
     */
    fun release(resourceId: Int) = release(resourceKey(resourceId))

    fun releasePath(path: String) = release(path)

    /**
     * The loader just started for [key], shared by the request that started it.
     */
    internal fun add(key: String, loader: BitmapLoadTask) {
        // Replaces any entry the key had.
        items[key] = Entry(loader)
    }

    internal fun resourceKey(resourceId: Int) = "resource:$resourceId"

    private fun joinLoader(key: String): BitmapLoadTask? {
        val entry = items[key] ?: return null
        // A finished loader is not joined: a successful one is taken through getBitmapData, a
        // failed one is removed.
        if (entry.loader.isFinished) return null
        entry.users++
        return entry.loader
    }

    private fun takeBitmapData(key: String): BitmapData? {
        val entry = items[key] ?: return null
        // Only a successful load has a bitmap to share.
        if (!entry.loader.isSuccess) return null
        entry.users++
        return entry.loader.getBitmapData()
    }

    private fun removeFailed(key: String) {
        val loader = items[key]?.loader ?: return
        // Running and successful entries stay; shares are not counted here.
        if (loader.isFinished && !loader.isSuccess) items.remove(key)
    }

    private fun release(key: String) {
        val entry = items[key] ?: return
        // Other requests still hold shares.
        if (--entry.users > 0) return
        // The last share is out: the entry goes, a load still running is cancelled and a loaded
        // bitmap is released under its key.
        items.remove(key)
        entry.loader.cancel()
        entry.loader.getBitmapData()?.release(key)
    }
}
