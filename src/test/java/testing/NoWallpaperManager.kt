package testing

import android.app.WallpaperManager
import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A device without a wallpaper service. Robolectric's own WallpaperManager shadow names a class
 * of API 36 (WallpaperDescription) that the android-all 35 jar lacks, so touching
 * WallpaperManager fails with NoClassDefFoundError; tests of screens that ask for it use this
 * shadow instead (`@Config(shadows = [NoWallpaperManager::class])`).
 */
@Implements(WallpaperManager::class)
class NoWallpaperManager {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(context: Context?): WallpaperManager? = null
    }
}
