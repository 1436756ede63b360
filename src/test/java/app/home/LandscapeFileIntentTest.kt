/*
 * Builds a one-entry .yla zip in a temporary folder and serves it through a test content provider.
 * Launches the main activity with a VIEW intent for it and waits for the imported landscape to
 * show. tearDown takes that landscape out of the collection again. The second test calls
 * IntentLocationParser directly on locationId extras.
 */
package app.home

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.system.RsSystemContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import testing.TestSystem.runUntil

/**
 * Launch intents that IntentLocationParser reads: a landscape file (".yla") that another app
 * serves as a content uri is imported and selected; a location id without "gn:" is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class)
class LandscapeFileIntentTest : HomeStart() {
    @get:Rule
    val folder = TemporaryFolder()

    /** Another app's files, such as a downloads app: it serves the landscape file. */
    class FilesProvider : ContentProvider() {
        override fun onCreate() = true

        // Every uri opens the one file setUp stored in the companion, read-only; checkNotNull
        // fails the open when none was set. The file is kept in the companion because Robolectric
        // creates the provider instance from its class.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(checkNotNull(file), ParcelFileDescriptor.MODE_READ_ONLY)

        // Only openFile and getType give real answers; query, insert, delete and update do
        // nothing.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

        override fun getType(uri: Uri): String = "application/octet-stream"

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        companion object {
            var file: File? = null
        }
    }

    /** The landscape the file becomes, in the app's files. */
    private val importedId: String
        get() = "file://" + File(RsSystemContext.get().context.filesDir, "landscapes/My lake").path

    @Before
    fun setUp() {
        // A landscape file: the manifest of a landscape drawn from the app's placeholder atlas.
        val file = folder.newFile("lake.yla")
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            // The only entry is the village manifest with its landscape id text replaced by
            // "lake", so the import reads a valid manifest.
            it.write(File("src/main/assets/landscape/village/manifest.json").readText().replace("com.yowindow.village", "lake").toByteArray())
            it.closeEntry()
        }
        FilesProvider.file = file
        // Registered under "test.files", the host of the uri the test opens.
        Robolectric.setupContentProvider(FilesProvider::class.java, "test.files")
    }

    @After
    fun tearDown() {
        // Skips the removal when the import never happened.
        if (LandscapeInfoCollection.get(importedId) != null) LandscapeInfoCollection.remove(importedId)
    }

    @Test
    fun landscapeFileIsImportedAndSelected() {
        val uri = Uri.parse("content://test.files/downloads/My%20lake.yla")
        val controller = startMainActivity(Intent(Intent.ACTION_VIEW, uri))
        val fragment = fragmentOf(controller)!!
        // The intent's uri reaches the moment override, and this launch does not count as the
        // initial one.
        assertEquals(uri, fragment.win.momentOverride.dataUri)
        assertFalse(fragment.win.momentOverride.isInitialLaunch)

        val host = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost
        // The import and selection finish asynchronously. The expected id is the uri's file name,
        // decoded and without ".yla", under landscapes in the files dir.
        runUntil { host.hasLandscape() && host.landscape.info.id == importedId }
        assertEquals(importedId, host.landscape.info.id)
        assertEquals(importedId, fragment.win.getLocationManager().getMainLocation().mainInfo!!.landscape)
        // Only the manifest lands in the folder, as the zip held nothing else.
        assertEquals(listOf("manifest.json"), File(RsSystemContext.get().context.filesDir, "landscapes/My lake").list()!!.toList())
    }

    @Test
    fun locationIdWithoutGeonamePrefixIsRefused() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("locationId", "524901")
        val e = assertThrows(IllegalStateException::class.java) { IntentLocationParser().parseIntent(intent) }
        // The message names the missing prefix and the refused id.
        assertEquals("gn missing, id=524901", e.message)
        // "#home" and geoname ids pass.
        IntentLocationParser().parseIntent(Intent(Intent.ACTION_MAIN).putExtra("locationId", "#home"))
        IntentLocationParser().parseIntent(Intent(Intent.ACTION_MAIN).putExtra("locationId", "gn:524901"))
    }
}
