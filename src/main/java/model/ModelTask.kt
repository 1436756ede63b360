package model

import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.YoModel

/**
 * The host's load of the app model: YoModel's startup load, shared with every other caller.
 */
class ModelTask : CompositeTask() {
    init {
        name = "ModelTask"
    }

    override fun doInit() {
        // The shared YoModel access task becomes this task's one child.
        add(YoModel.requestAccess())
    }
}
