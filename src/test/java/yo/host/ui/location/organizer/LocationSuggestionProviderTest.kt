/*
 * Tests the location suggestion content providers end to end. Each test builds a search-suggestion
 * URI for one of three authorities and runs it through the application's ContentResolver. It then
 * reads the cursor back as text rows and compares them with fixed expectations. setUp starts the
 * test system and a local server, points DebugOptions at the server's URL and registers the
 * providers under their authorities. tearDown stops the server, clears that URL and restores the
 * default locale, so a test that stops the server or changes the locale does not affect the next
 * one.
 */
package yo.host.ui.location.organizer

import testing.TestSystem
import android.app.SearchManager
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import app.system.RsSystemContext
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.LocalServer
import yo.lib.mp.model.options.DebugOptions

@RunWith(RobolectricTestRunner::class)
class LocationSuggestionProviderTest {
    /**
     * One local server per test instance; setUp reads its url only after start, and a stopped
     * server is how the tests make requests fail.
     */
    private val server = LocalServer()
    /**
     * A getter, so each call reads the current application's resolver rather than one captured
     * when the instance was built.
     */
    private val resolver: ContentResolver get() = RuntimeEnvironment.getApplication().contentResolver
    /**
     * Captured at construction so tearDown can undo the Locale.setDefault made in
     * queryTextIsEncodedIntoTheUrl.
     */
    private val defaultLocale = Locale.getDefault()

    @Before
    fun setUp() {
        TestSystem.start()
        server.start()
        DebugOptions.setServerUrl(server.url)
        // The same provider class is registered under both APP and TV. With the server down, the
        // tests expect APP to answer the network-error row and TV an empty cursor.
        Robolectric.setupContentProvider(LocationSuggestionProvider::class.java, APP)
        Robolectric.setupContentProvider(LocationSuggestionProvider::class.java, TV)
        Robolectric.setupContentProvider(GlobalLocationSuggestionProvider::class.java, GLOBAL)
    }

    @After
    fun tearDown() {
        server.stop()
        DebugOptions.setServerUrl(null)
        Locale.setDefault(defaultLocale)
    }

    /** Asks [authority] for [text] as the search framework does. */
    private fun query(authority: String, text: String): Cursor? {
        // The text goes in as an encoded path segment, which is why the tests can pass spaces, "&"
        // and Cyrillic. The limit is fixed at 50, and the text is also passed as the single
        // selection argument.
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
            .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(text)
            .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50").build()
        return resolver.query(uri, null, null, arrayOf(text), null)
    }

    /** Each row as (text 1, text 2, intent data). */
    private fun rows(cursor: Cursor?): List<List<String>> {
        val result = ArrayList<List<String>>()
        // checkNotNull fails the test on a null cursor instead of returning an empty list, so a
        // null answer must be checked on query directly, as the television case does. use closes
        // the cursor after reading.
        checkNotNull(cursor).use {
            while (it.moveToNext()) {
                // getColumnIndexOrThrow makes a missing column fail the test instead of reading
                // index -1.
                result.add(listOf(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA)
                    .map { column -> it.getString(it.getColumnIndexOrThrow(column)) })
            }
        }
        return result
    }

    /**
     * Intent data is a JSON object, and only its geoname_id string is compared, so other fields
     * can change without breaking these tests.
     */
    private fun geonameId(intentData: String) = JSONObject(intentData).getString("geoname_id")

    @Test
    fun queryReturnsMatchingPlaces() {
        val rows = rows(query(APP, "lon"))
        assertEquals(listOf("London", "Longyearbyen"), rows.map { it[0] })
        assertEquals(listOf("England, United Kingdom", "Svalbard, Norway"), rows.map { it[1] })
        assertEquals(listOf("2643743", "778362"), rows.map { geonameId(it[2]) })
    }

    @Test
    fun noMatchGivesNothingFoundRowAndShortQueryNoRequest() {
        assertEquals(listOf(listOf("Nothing was found for \"zzz\"", "", "error")), rows(query(APP, "zzz")))
        // A request to the stopped server would answer the network-error row.
        server.stop()
        // Two letters give an empty cursor, while the three letters of "lon" do reach the server.
        assertEquals(emptyList<List<String>>(), rows(query(APP, "lo")))
    }

    @Test
    fun serverDownGivesNetworkErrorRowAndNothingOnTv() {
        server.stop()
        assertEquals(listOf(listOf("Network error", "", "error")), rows(query(APP, "lon")))
        assertEquals(emptyList<List<String>>(), rows(query(TV, "lon")))
    }

    @Test
    fun globalProviderAnswersOnPhoneAndNullOnTv() {
        // On a phone the global provider must give exactly APP's rows, including their order and
        // intent data.
        assertEquals(rows(query(APP, "lon")), rows(query(GLOBAL, "lon")))
        // From here on the configuration is a television. The global provider then answers null
        // rather than an empty cursor, so rows() is not used.
        RuntimeEnvironment.setQualifiers("+television")
        assertNull(query(GLOBAL, "lon"))
    }

    @Test
    fun queryTextIsEncodedIntoTheUrl() {
        assertEquals(listOf("New York"), rows(query(APP, "New York")).map { it[0] })
        // "&" stays part of the searched text instead of ending it.
        assertEquals(listOf("Nothing was found for \"lon&x\""), rows(query(APP, "lon&x")).map { it[0] })
        Locale.setDefault(Locale("ru", "RU"))
        // Registered again after the locale change, so the APP provider is a fresh instance
        // created under the Russian locale.
        Robolectric.setupContentProvider(LocationSuggestionProvider::class.java, APP)
        val rows = rows(query(APP, "Москва"))
        assertEquals(listOf("Москва"), rows.map { it[0] })
        // Only the presence of the second text is checked, not its wording.
        assertNotNull(rows.single()[1])
        assertEquals("524901", geonameId(rows.single()[2]))
    }

    private companion object {
        const val APP = "yo.app.locationsuggestion"
        const val TV = "yo.app.tv.locationsuggestion"
        const val GLOBAL = "yo.app.globallocationsuggestion"
    }
}
