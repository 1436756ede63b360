/*
 * Executor that runs each submitted task by posting it to one Handler; init must be called before
 * instance is read, or the getter throws.
 */
package yo.host.worker

import android.os.Handler
import java.util.concurrent.Executor

class MainThreadExecutor private constructor(private val handler: Handler) : Executor {

    override fun execute(task: Runnable) {
        handler.post(task)
    }

    companion object {
        var instance: MainThreadExecutor? = null
            get() {
                if (field == null) throw Error("NOT initialized")
                return field
            }
            private set

        fun init(handler: Handler) {
            instance = MainThreadExecutor(handler)
        }
    }

}
