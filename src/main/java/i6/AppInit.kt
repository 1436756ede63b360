package i6

import android.app.Application
import core.ThreadHub

object AppInit {
    /**
     * Starts the background worker thread while the application starts, so that the first worker
     * task does not wait for it.
     */
    fun init(application: Application) {
        // Called for its side effect; the returned thread is not kept here.
        ThreadHub.workerThread()
    }
}
