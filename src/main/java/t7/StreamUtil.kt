package t7

import java.io.InputStream

/**
 * use closes the reader, and with it the stream, even when reading throws.
 */
object StreamUtil {
    /**
     * The stream's text as UTF-8, closing it; "" for no stream.
     */
    @JvmStatic
    fun readToString(stream: InputStream?): String = stream?.bufferedReader()?.use { it.readText() } ?: ""
}
