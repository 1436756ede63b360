package app.home

import org.junit.After
import org.junit.Before
import start.AppStart
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The app's start, at its home; the landscapes the test chooses for the known locations are undone
 * after it.
 */
abstract class HomeStart : AppStart() {
    private var landscapes = mapOf<String, String?>()

    @Before
    fun keepLandscapes() {
        // Taken before the test; a location without a chosen landscape maps to null.
        landscapes = LocationInfoCollection.getMap().values.associate { it.id to it.landscape }
        // The model load reads the stored options, the local server's URL among them.
        YoModel.options.apply()
    }

    @After
    fun restoreLandscapes() {
        // A location added during the test is not in the snapshot and gets null.
        for (info in LocationInfoCollection.getMap().values) info.landscape = landscapes[info.id]
        // Stores the restored choices, so the next test starts from them.
        LocationInfoCollection.apply()
    }
}
