package testing

import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.TimeUnit

/**
 * WorkManager as the app gets it: started on demand from the Application's configuration. Each
 * test's Application is a new one, so the WorkManager of the test before, with its work and its
 * database, is dropped.
 */
object TestWork {
    fun reset() {
        // Cancelling waits at most 5 s; runCatching keeps a timeout or failure from stopping the
        // fields below from being cleared.
        WorkManagerImpl.getInstance()?.let { runCatching { it.cancelAllWork().result.get(5, TimeUnit.SECONDS) } }
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // With both static instances cleared, the next WorkManager.getInstance builds a new
            // WorkManager from this test's Application.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
