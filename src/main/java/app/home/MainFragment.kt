package app.home

import android.net.Uri
import android.view.View
import app.system.AppLog
import app.system.RsSystemContext
import core.Callback
import core.Log
import importer.LandscapeImportTask
import monitor.TaskMonitor
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import yo.lib.mp.gl.landscape.core.LandscapeLoadTask

class MainFragment : AppBaseFragment() {

    class HideViewListener(private val view: View): EventListener<Any> {

        override fun onEvent(value: Any) {
           view.visibility = View.GONE
        }

    }
    
    class FilePurgeFinishListener: EventListener<Event> {

        override fun onEvent(event: Event) {
            Log.info("FilePurgeManager.runningFileTasks.finish")
        }

    }

    class FilePurgeStartListener: EventListener<Event> {

        override fun onEvent(event: Event) {
            AppLog.log("FilePurgeManager.runningFileTasks.start")
        }

    }

    class ImportTaskFactory(
        private val uri: Uri,
        private val fragment: MainFragment,
    ): TaskBuilder {

        override fun build(): Task {
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(object : EventListener<Event> {
                override fun onEvent(event: Event) {
                    val landscape = task.landscapeId()
                    if (landscape == null) {
                        Log.error("landscape import error")
                        return
                    }
                    // The null-id check runs first, so a failed import is logged even when the
                    // task was also cancelled or the fragment is gone.
                    if (task.isCancelled) return
                    if (fragment.isDisposed) return
                    // A still-running previous landscape load is cancelled before the imported one
                    // replaces it as the current landscape.
                    fragment.getCurrentLandscape()?.let {
                        if (it.isRunning) it.cancel()
                    }
                    Log.debug("MainFragment", "importing landscape finished - $landscape")
                    val context = fragment.win.landscapeView().renderer().stage().landscapeContext()
                    val landscape2 = LandscapeLoadTask(context, landscape)
                    fragment.setCurrentLandscape(landscape2)
                    // Fallback is turned off so a failed load of the imported landscape is not
                    // swapped for another one.
                    landscape2.allowFallback = false
                    val lc = fragment.win.landscapeView().loadController()
                    lc.load(landscape2, true)
                    val rs = RsSystemContext.instance
                    // Selecting the landscape is posted to the dispatcher, so the fragment may be
                    // disposed by the time it runs and is checked again there.
                    rs.dispatcher.post {
                        if (fragment.isDisposed) return@post
                        fragment.win.model().locationManager().mainSelectLandscape(landscape)
                    }
                }
            })
            return task
        }

    }

    private class ResolvedIdUpdateAction(
        private val fragment: MainFragment,
        private val resolvedId: String,
    ) : () -> Unit {

        override fun invoke() {
            if (fragment.isDisposed) return
            // Selecting again is skipped when the location manager already holds this resolved id,
            // which avoids a redundant back-stack change.
            if (fragment.win.model().locationManager().mainResolvedId == resolvedId) return
            fragment.backStackController.select(resolvedId)
        }
    }

    class ContentUriLoadListener(
        private val fragment: MainFragment,
        private val uri: Uri,
    ) : EventListener<Event> {

        override fun onEvent(event: Event) {
            // Progress is hidden before the disposal check, so the indicator is cleared even when
            // the import is dropped.
            fragment.hideProgress()
            if (fragment.isDisposed) return
            fragment.runLandscapeTask(fragment.createImportTaskFor(uri), true)
        }

    }

    class DeferredRefreshRunnable(private val fragment: MainFragment): Callback {

        override fun run() {
            if (fragment.isDisposed) return
            fragment.registerAppListeners()
        }

    }

    class NoOpTaskListener: EventListener<TaskMonitor.Event> {

        override fun onEvent(event: TaskMonitor.Event) {
            // Intentionally empty.
        }

    }

    class NoOpTaskListenerAlt: EventListener<TaskMonitor.Event> {

        override fun onEvent(event: TaskMonitor.Event) {
            // Intentionally empty.
        }

    }

    class NoOpSignalListener: EventListener<Any> {

        override fun onEvent(value: Any) {
            // Intentionally empty.
        }

    }

    private class ApplyMainLocationAction(
        private val fragment: MainFragment,
    ) : () -> Unit {

        override fun invoke() {
            if (fragment.isDisposed) return
            // Assumes the location manager has main info by the time this runs; a null value
            // throws here.
            val info = checkNotNull(fragment.win.model().locationManager().mainInfo)
            fragment.setMainLocation(info)
        }
    }


}
