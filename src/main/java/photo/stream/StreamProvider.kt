package photo.stream

import java.io.InputStream

/**
 * A photo's source that opens a new stream over its bytes on each call; null when the source
 * does not hold the photo.
 */
abstract class StreamProvider {
    abstract fun openStream(): InputStream?
}
