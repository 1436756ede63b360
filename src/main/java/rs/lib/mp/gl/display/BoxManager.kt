/*
 * Collects layout boxes that need validation and validates them in one deferred task on the
 * stage's thread. scheduleValidation adds a box to a pending set and schedules a shared
 * ControllerTask. When the task runs, the validator takes boxes from the set one at a time, climbs
 * to the topmost LayoutBox ancestor and validates that subtree top-down, removing every visited
 * box from the set so it is not validated twice.
 */
package rs.lib.mp.gl.display

import core.MpRunnable
import core.CrashReporter
import core.DebugFlags
import core.Log
import core.ThreadHub
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Stage
import rs.lib.mp.thread.ControllerTask

open class BoxManager(private val stage: Stage) {

    private var pendingBoxes: HashSet<LayoutBox>? = null

    private var validationTask: ControllerTask? = null

    private val validator = object : MpRunnable {
        override fun run() {
            if (!stage.threadController.isCurrentThread()) throw RuntimeException("Bad thread")
            val boxes = this@BoxManager.pendingBoxes
            if (boxes == null) {
                return
            }
            // The set is detached before work starts, so boxes invalidated during this run go into
            // a fresh set through scheduleValidation.
            this@BoxManager.pendingBoxes = null
            val queueLength = boxes.size
            // at most 200 passes, then the validation is given up
            var i = 200
            while (boxes.size > 0) {
                val first = boxes.iterator().next()
                boxes.remove(first)
                val root = findRootBox(first)
                validateBoxAndChildren(boxes, root)
                i--
                val cycleLength = 200 - i
                // Reports every pass beyond the starting count plus 30; e.g. with 10 boxes queued,
                // it reports from the 41st pass on.
                if (cycleLength > queueLength + 30) {
                    CrashReporter.report(IllegalStateException("RsBoxManager.validateAllControls(), too many iterations, count=$cycleLength, startCount=$queueLength"))
                }
                if (i == 0) {
                    CrashReporter.report(IllegalStateException("RsBoxManager.validateAllBoxes(), infinite loop, after ${200} attempts, terminated"))
                    break
                }
            }
        }

        private fun findRootBox(box: LayoutBox): LayoutBox {
            // Climbs while the parent is a LayoutBox; the first parent that is missing or not a
            // LayoutBox ends the walk, so a lone box is its own root.
            var root = box
            var p: Container? = box
            while (p != null) {
                p = p.parent
                if (p !is LayoutBox) {
                    break
                }
                root = p
            }
            return root
        }

        private fun validateBoxAndChildren(boxes: HashSet<LayoutBox>, box: LayoutBox) {
            // The box is removed before the checks, so disposed, hidden or off-stage boxes also
            // leave the set, and their subtrees are not visited.
            boxes.remove(box)
            val t0 = ThreadHub.currentTimeMs()
            if (box.isDisposed()) {
                return
            }
            if (!box.isContentVisible) {
                return
            }
            if (!box.isOnStage) {
                return
            }
            box.validate()
            if (DebugFlags.profiling) {
                val dt = ThreadHub.currentTimeMs() - t0
                if (dt > 0) {
                    Log.i("box.validate(), name=${box} ${dt}")
                }
            }
            val length = box.children.size
            for (i in 0..<length) {
                var child = box.getChildAt(i)
                if (child is LayoutBox) {
                    validateBoxAndChildren(boxes, child)
                }
            }
        }
    }

    fun cancelValidation() {
        // Only unschedules the run; pending boxes stay in the set and are validated by the next
        // scheduled run.
        validationTask?.unschedule()
        validationTask = null
    }


    protected fun getStage(): Stage {
        return stage
    }

    fun scheduleValidation(box: LayoutBox) {
        // Boxes may only be queued from the stage's thread; from any other thread, diagnostic
        // values are recorded for the crash report before the exception is thrown.
        if (!stage.threadController.isCurrentThread()) {
            Log.i("before the crash")
            CrashReporter.putValue("stage.renderer.name", stage.renderer.name)
            CrashReporter.putValue("currentThreadController", "${ThreadHub.currentController()}")
            CrashReporter.putValue("mainThreadController", ThreadHub.getMainThread().toString())
            throw IllegalStateException("Thread mismatch")
        }
        var task = validationTask
        if (task == null) {
            task = ControllerTask(validator, "RsBoxManager.validateAllBoxes()")
            validationTask = task
        }
        var boxes = pendingBoxes
        if (boxes == null) {
            boxes = HashSet()
            pendingBoxes = boxes
        }
        boxes.add(box)
        // Scheduling an already scheduled task does nothing, so repeated calls within one frame
        // share a single validation run.
        task.schedule()
    }
}
