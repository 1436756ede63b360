package app.host

import android.app.Activity
import rs.lib.mp.task.CompositeTask
import yo.lib.gl.ui.app.SimpleYoGlView

/**
 * The GL area of the main window: once its surface exists, it runs the window's preload.
 */
class MainGlView(activity: Activity, private val window: MainWindow) : SimpleYoGlView(activity) {
    override fun doGlSurfaceCreated(glTask: CompositeTask) {
        // The window's preload runs as part of the surface's GL task.
        glTask.add(window.launch())
    }
}
