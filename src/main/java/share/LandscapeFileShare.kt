package share

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Shares a landscape of the app's files as a landscape file (".yla": a zip of its folder, which
 * the app imports again).
 */
object LandscapeFileShare {
    /**
     * Packs the landscape's folder into "landscape.yla" in the cache and gives its uri through the
     * file provider of [authority].
     */
    @JvmStatic
    fun getFileUri(context: Context, info: LandscapeInfo, authority: String): Uri {
        // Throws IllegalStateException when the landscape has no local folder.
        val folder = File(checkNotNull(info.localPath) { "no folder for ${info.id}" })
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // One fixed name, so each share overwrites the previous file.
        val file = File(dir, "landscape.yla")
        ZipOutputStream(file.outputStream()).use { zip ->
            folder.walkTopDown().filter { it.isFile }.forEach {
                // Entry names are relative to the folder, so the zip unpacks without the folder
                // itself.
                zip.putNextEntry(ZipEntry(it.relativeTo(folder).path))
                it.inputStream().use { input -> input.copyTo(zip) }
                zip.closeEntry()
            }
        }
        // The authority must name a file provider whose paths cover the cache's share folder;
        // otherwise this throws.
        return FileProvider.getUriForFile(context, authority, file)
    }

    /**
     * An intent that sends the landscape file of [uri], readable by the app that gets it.
     */
    @JvmStatic
    fun createIntent(uri: Uri): Intent = Intent(Intent.ACTION_SEND)
        .setType("application/octet-stream")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
