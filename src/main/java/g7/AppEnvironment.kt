package g7

/**
 * Where the app runs: its own window, or the live wallpaper.
 */
class AppEnvironment {
    /**
     * Volatile, so a change made on one thread is seen on the others.
     */
    @Volatile
    var wallpaperMode = false

    fun isWallpaperMode(): Boolean = wallpaperMode

    companion object {
        @JvmField
        val environment = AppEnvironment()
    }
}
