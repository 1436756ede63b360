package platform

import android.net.Uri
import kotlinx.coroutines.Deferred

/**
 * Gives the link that shares a landscape: [getUri] of its id is a URI the platform can open.
 */
interface ShareLinkProvider {
    /**
     * Completes later; a null result gives no link to share.
     */
    fun getUri(landscapeId: String): Deferred<Uri?>
}
