/*
 * Drives the TV settings activity under Robolectric. Each test sets up the model and options,
 * starts SettingsActivity, and steers its guided steps as the D-pad does: it selects a row by
 * action id, clicks it, then reads whichever step is now current. Every helper idles the main
 * looper afterwards, so fragment transactions and posted work finish before the assertions run.
 * Action ids belong to the step shown at that moment, so the same id means different rows from one
 * click to the next.
 */
package app.tv

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.json.JsonUtil
import testing.LocalServerTest
import testing.TestSystem
import units.UnitManager
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.SoundOptions
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
class TvSettingsTest : LocalServerTest() {
    /**
     * Some tests switch the store, and restoring it keeps the next test from starting without the
     * daydream row.
     */
    @After
    fun resetStore() {
        YoModel.store = Store.PLAY_STORE
    }

    @Test
    fun settingsStepShowsItsRowsWithSummaries() {
        TestSystem.loadModel()
        UnitManager.selectSystem("metric")
        WeatherManager.setProviderId("current", "foreca")
        WeatherManager.setProviderId("forecast", null)
        SoundOptions.volume = 0.5f

        // Each description sums up the current option: the name of the unit system, the current
        // and forecast providers with an unset one shown as Default, and the volume as a
        // percentage, so 0.5 reads 50%.
        val step = step(start())
        assertEquals(listOf("Daydream", "Units", "Weather", "Sound"), step.actions.map { it.title.toString() })
        assertEquals(listOf("Set As Daydream", "Metric", "Foreca / Default", "50%"), step.actions.map { it.description.toString() })

        // The Amazon store has no daydream settings.
        YoModel.store = Store.AMAZON
        assertEquals(listOf("Units", "Weather", "Sound"), step(start()).actions.map { it.title.toString() })
    }

    @Test
    fun unitSystemChoiceIsSavedAndAnAspectOptionMakesTheSystemCustom() {
        TestSystem.loadModel()
        UnitManager.selectSystem("us")
        val activity = start()
        // Each click acts on the step shown at that moment: here the units row of the settings
        // step, then row 1 of the units step, which holds the system, then the metric entry of the
        // list of systems.
        click(activity, 2)
        click(activity, 1)
        click(activity, 1)
        assertEquals("metric", UnitManager.getCurrentSystem().id)
        assertEquals("Metric", description(activity, 1))
        // Going back returns to the settings step, whose units row now shows the new system.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals("Metric", description(activity, 2))

        // Knots for the wind speed: the other units stay those of the metric system.
        click(activity, 2)
        // Row 3 of the units step opens the wind speed choices, and clicking 3 in that list then
        // picks Knots, as the checks below show.
        click(activity, 3)
        assertEquals(listOf("Meters per second", "Kilometers per hour", "Miles per hour", "Knots"), step(activity).actions.map { it.title.toString() })
        click(activity, 3)
        val system = UnitManager.getCurrentSystem()
        assertEquals("custom", system.id)
        assertEquals("knot", system.getUnit("wind_speed"))
        // Only the current system became custom, and the stored metric system still uses
        // kilometres per hour.
        assertEquals("kph", UnitManager.getSystem("metric").getUnit("wind_speed"))
        // Units that were not chosen keep the values of the metric system.
        assertEquals("c", system.getUnit("temperature"))
        assertEquals("Custom", description(activity, 1))
        assertEquals("Knots", description(activity, 3))
    }

    @Test
    fun choosingThirtyPercentStoresTheVolume() {
        TestSystem.loadModel()
        SoundOptions.volume = 1f
        val activity = start()
        click(activity, 3)
        // The ids of the volume list count tenths: volume 1.0 checks id 10, and 0.3 checks id 3.
        assertEquals(listOf(10L), step(activity).actions.filter { it.isChecked }.map { it.id })
        // Choosing id 3 stores the volume and closes the list, so the click(3) after the checks
        // opens it again.
        click(activity, 3)
        assertEquals(0.3f, SoundOptions.volume, 0f)
        assertEquals("30%", description(activity, 3))
        click(activity, 3)
        // Only the nearest row of the check set is checked: 30% (0.3f is a hair over 30), not 40%.
        assertEquals(listOf(3L), step(activity).actions.filter { it.isChecked }.map { it.id })
    }

    @Test
    fun choosingAProviderSavesItForTheLocationAndOffersTheForecastOnce() {
        TestSystem.loadModel()
        // The model's load reads the stored debug options, server URL included.
        DebugOptions.setServerUrl(server.url)
        WeatherManager.setProviderId("current", null)
        WeatherManager.setProviderId("forecast", null)
        val activity = start()
        // Action 5 of the settings step opens the weather step, whose action 1 opens the list of
        // current providers.
        click(activity, 5)
        click(activity, 1)
        // Each row shows the provider's temperature once its load from the server has finished.
        for (i in 0 until 400) {
            if (step(activity).actions.all { it.description.isNotEmpty() }) break
            idle()
            Thread.sleep(5)
        }
        assertEquals(5, step(activity).actions.count { it.description.isNotEmpty() })

        // Picking the first provider brings up a dialog that offers it for the forecast as well.
        click(activity, 1)
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Receive Weather Forecast from \"Foreca\" as well?", shadowOf(offer).message)
        // A second click is not offered the forecast again: the choice is made and the step closes.
        click(activity, 1)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        offer.dismiss()
        assertEquals("Foreca", description(activity, 1))
        assertEquals("Default", description(activity, 2))
        // The saved choice is checked two ways: through a weather request for home, and in the raw
        // JSON that the options database keeps under location.
        val request = YoModel.locationManager.createWeatherRequest(LocationId.HOME, "current")
        assertEquals("foreca", request.providerId)
        val stored = JsonUtil.parse(checkNotNull(MpOptionsDatabaseAccess.db.jsonMapQueries.get("location").executeAsOne().value))
        assertEquals("foreca", JsonUtil.getString(JsonUtil.getElement(stored, "weatherProviders"), "current"))
    }

    @Test
    fun daydreamSettingsThatCannotBeOpenedShowTheGuidance() {
        TestSystem.loadModel()
        // Without the system's daydream activity: an error toast and the guidance step.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val activity = start()
        click(activity, 1)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(step(activity) is DaydreamGuidanceFragment)

        // A system that refuses to open it: the guidance step with its help text.
        val refusing = start(RefusingSettingsActivity::class.java)
        click(refusing, 1)
        val guidance = step(refusing)
        assertTrue(guidance is DaydreamGuidanceFragment)
        val help = guidance.requireView().findViewById<TextView>(R.id.help).text.toString()
        assertTrue(help, help.contains("Settings, then Device Preferences, Screen saver"))
    }

    /**
     * SettingsActivity, with the theme its manifest entry gives, where the system's daydream
     * settings are not exported to other apps.
     */
    class RefusingSettingsActivity : SettingsActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // Set before super.onCreate, which builds the views that use the theme.
            setTheme(R.style.Theme_Leanback_GuidedStep)
            super.onCreate(savedInstanceState)
        }

        override fun startActivity(intent: Intent?) {
            // Every start fails, the daydream settings included, in the way the system refuses an
            // activity that is not exported.
            throw SecurityException("Permission Denial: starting $intent")
        }
    }

    private fun start(type: Class<out SettingsActivity> = SettingsActivity::class.java): SettingsActivity {
        // setup takes the activity through its lifecycle to resumed, and the idle that follows
        // lets the first guided step be added.
        val activity = Robolectric.buildActivity(type).setup().get()
        idle()
        return activity
    }

    /**
     * Fails the test at once if no guided step is current.
     */
    private fun step(activity: SettingsActivity): GuidedStepSupportFragment =
        checkNotNull(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager))

    /**
     * Moves the selection to the row of action [id] of the step shown and clicks it, as the
     * D-pad does.
     */
    private fun click(activity: SettingsActivity, id: Long) {
        val step = step(activity)
        val position = step.findActionPositionById(id)
        // Selecting the row and idling first brings its view into the list, so getActionItemView
        // has a view to click.
        step.selectedActionPosition = position
        idle()
        step.getActionItemView(position).performClick()
        idle()
    }

    private fun description(activity: SettingsActivity, id: Long): String {
        val step = step(activity)
        // Looks the id up on the step that is current now, so the same id reads different rows on
        // different steps.
        return step.actions[step.findActionPositionById(id)].description.toString()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
