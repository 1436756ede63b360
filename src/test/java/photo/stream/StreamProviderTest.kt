/*
 * Checks that each StreamProvider kind returns the same 300 bytes from its source: a byte array, a
 * file, a content URI, a zip entry behind a URI, and an entry of an open ZipFile. PhotoDocuments
 * serves files from the test's temporary folder under the authority "photos". setUp must set its
 * root before registering it, because any URI read goes through that root. Missing zip entries are
 * then passed to PhotoPrepareTask to check that each one ends with an error.
 */
package photo.stream

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import request.PhotoPrepareTask
import testing.TestSystem

@RunWith(RobolectricTestRunner::class)
class StreamProviderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Each byte is its index times 7, wrapped to a byte, so a shifted or truncated read fails the
     * comparison.
     */
    private val photo = ByteArray(300) { (it * 7).toByte() }

    /** A document provider as a picker hands out: content://photos/<file name in its folder>. */
    class PhotoDocuments : ContentProvider() {
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File(root, checkNotNull(uri.lastPathSegment))
            // A missing file is reported as FileNotFoundException, the way a document provider
            // reports it.
            if (!file.exists()) throw FileNotFoundException(uri.toString())
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Static, because Robolectric creates the provider instance itself from the class.
             */
            lateinit var root: File
        }
    }

    @Before
    fun setUp() {
        TestSystem.start()
        PhotoDocuments.root = folder.root
        Robolectric.setupContentProvider(PhotoDocuments::class.java, "photos")
    }

    /**
     * Reads the whole stream and closes it. checkNotNull fails the test when openStream returns
     * null.
     */
    private fun read(provider: StreamProvider) = checkNotNull(provider.openStream()).use { it.readBytes() }

    @Test
    fun eachProviderOpensItsSourceAndAMissingEntryIsAnError() {
        val file = File(folder.root, "photo.jpg").apply { writeBytes(photo) }
        val zip = File(folder.root, "landscape.zip")
        // photo.jpg is the second entry, after manifest.json, so a reader has to look it up by
        // name.
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("{}".toByteArray())
            it.putNextEntry(ZipEntry("photo.jpg"))
            it.write(photo)
        }
        assertArrayEquals(photo, read(BytesStreamProvider(photo)))
        assertArrayEquals(photo, read(FileStreamProvider(file)))
        assertArrayEquals(photo, read(UriStreamProvider(context, Uri.parse("content://photos/photo.jpg"))))
        val zipUri = Uri.parse("content://photos/landscape.zip")
        assertArrayEquals(photo, read(ZipUriStreamProvider(context, zipUri, "photo.jpg")))
        // Each call opens the source again.
        assertArrayEquals(photo, read(ZipUriStreamProvider(context, zipUri, "photo.jpg")))
        ZipFile(zip).use { zipFile ->
            assertArrayEquals(photo, read(ZipEntryStreamProvider(checkNotNull(zipFile.getEntry("photo.jpg")), zipFile)))

            // A missing entry ends the photo's preparation with an error.
            val missingInZip = ZipEntryStreamProvider(ZipEntry("missing.jpg"), zipFile)
            // A missing entry in an open ZipFile makes the task end with an error.
            assertNotNull(TestSystem.runToEnd(PhotoPrepareTask(missingInZip, 1920)).error)
            val missingBehindUri = ZipUriStreamProvider(context, zipUri, "missing.jpg")
            // Behind a URI, a missing entry gives a null stream rather than an exception. The task
            // then ends with an error and no bytes.
            assertNull(missingBehindUri.openStream())
            val task = TestSystem.runToEnd(PhotoPrepareTask(missingBehindUri, 1920))
            assertNotNull(task.error)
            assertNull(task.bytes)
        }
    }
}
