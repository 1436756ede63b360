/*
 * Reads a zip from a content Uri, skipping entries until one's name equals fileName, and returns
 * the zip stream positioned there, or null if no entry matches.
 */
package photo.stream

import android.content.Context
import android.net.Uri

import java.io.InputStream
import java.util.zip.ZipInputStream

class ZipUriStreamProvider(private val context:Context, private val uri: Uri, private val fileName:String):
    StreamProvider() {

    override fun openStream(): InputStream? {
        val inputStream = context.contentResolver.openInputStream(uri)
        val zipInputStream = ZipInputStream(inputStream)
        while (true) {
            // On a read error the stream is closed before the exception propagates.
            val entry = try { zipInputStream.nextEntry } catch (e: Exception) { zipInputStream.close(); throw e } ?: break
            if (entry.name == fileName) {
                // The returned stream now yields only this entry's bytes, and closing it also
                // closes the Uri stream.
                return zipInputStream
            }
        }
        zipInputStream.close()
        return null
    }
}
