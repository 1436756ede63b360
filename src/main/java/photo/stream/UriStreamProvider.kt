/*
 * Opens the held Uri through the shared UriStreams instance with the given Context, and the caller
 * owns the returned stream.
 */
package photo.stream

import android.content.Context
import android.net.Uri

import java.io.IOException
import java.io.InputStream

import uri.UriStreams

class UriStreamProvider(private val context:Context, private val uri:Uri): StreamProvider() {
    override fun openStream(): InputStream {
        val fullUri = uri ?: throw IOException("No image has been loaded yet.")
        val openInputStream = UriStreams.instance.openInputStream(context, fullUri)
        // UriStreams may return null, so that case becomes an IOException naming the Uri and
        // openStream never returns null.
        if (openInputStream == null) {
            throw IOException("Problem opening input stream for $uri")
        }
        return openInputStream
    }
}
