/*
 * Each openStream call opens a new FileInputStream on the held file, which the caller must close.
 */
package photo.stream

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class FileStreamProvider(private val file:File): StreamProvider() {
    override fun openStream(): InputStream {
        return FileInputStream(file)
    }

}
