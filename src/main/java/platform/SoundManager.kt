package platform

import android.net.Uri
import kotlinx.coroutines.Deferred

/**
 * Resolves a named resource to a URI the platform can open.
 */
interface SoundManager {
    fun getUri(name: String): Deferred<Uri?>
}
