package testing

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.LocalServer
import yo.lib.mp.model.options.DebugOptions

/**
 * Base of tests against the local server stand-in, which the app reaches through DebugOptions'
 * server URL.
 */
abstract class LocalServerTest {
    protected val server = LocalServer()

    @Before
    fun startServer() {
        // The system context comes first, so the server URL is set in a running system.
        TestSystem.start()
        TestWork.reset()
        server.start()
        DebugOptions.setServerUrl(server.url)
    }

    @After
    fun stopServer() {
        TestWork.reset()
        server.stop()
        // The URL is cleared, so tests after this one do not reach the stopped server.
        DebugOptions.setServerUrl(null)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
