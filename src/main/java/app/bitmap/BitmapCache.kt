package app.bitmap

import rs.lib.mp.task.Task

/**
 * The bitmaps loading or loaded, by resource id or path.
 */
object BitmapCache {
    private val items = HashMap<String, Task>()

    fun hasItems(): Boolean = items.isNotEmpty()

    fun describeItems(): String = items.entries.joinToString("\n") { "${it.key}: ${it.value}" }
}
