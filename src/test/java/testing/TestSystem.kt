package testing

import app.system.RsSystemContext
import core.ThreadHub
import org.robolectric.RuntimeEnvironment

/**
 * The app's system context for a test. It lives as long as the JVM, but Robolectric resets the
 * main looper between tests: a deferred flush that an earlier test posted and never ran is gone,
 * and the main deferrer would wait for it forever. start() runs what is still queued there.
 */
object TestSystem {
    fun start() {
        RsSystemContext.initialize(RuntimeEnvironment.getApplication())
        ThreadHub.getMainThread().getDeferrer().scheduleFlush()
    }
}
