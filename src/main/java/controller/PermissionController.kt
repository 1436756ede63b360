package controller

import app.host.LandscapeWindow

/**
 * The window's runtime permission requests, which its abstract requestPermissions() makes; it
 * holds nothing to release yet.
 */
class PermissionController(private val window: LandscapeWindow) {
    /**
     * Empty: calling it has no effect.
     */
    fun dispose() {
    }
}
