package controls

import app.host.LandscapeWindow

/**
 * The controller of the window's Android views (window.androidView).
 */
class ViewController(private val window: LandscapeWindow)
