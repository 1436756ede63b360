/*
 * Each openStream call returns a new stream that reads the held bytes from the start.
 */
package photo.stream

import java.io.ByteArrayInputStream
import java.io.InputStream

class BytesStreamProvider(private val bytes:ByteArray): StreamProvider() {
    override fun openStream(): InputStream {
        return ByteArrayInputStream(bytes)
    }
}
