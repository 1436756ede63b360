package vg

/**
 * The live wallpaper's controller.
 */
class WallpaperController {
    companion object {
        /**
         * The live wallpaper may run; the start turns it on.
         */
        @JvmField
        var enabled = false
    }
}
