package uri

import android.content.Context
import android.net.Uri
import java.io.InputStream

/**
 * Opens the data behind content, file and resource URIs through the app's content resolver.
 */
class UriStreams {
    /**
     * Null when the provider has no stream for the URI; throws FileNotFoundException when it
     * has no such data.
     */
    fun openInputStream(context: Context, uri: Uri): InputStream? = context.contentResolver.openInputStream(uri)

    companion object {
        // One shared instance; it holds no state, so every caller can use it.
        val instance = UriStreams()
    }
}
