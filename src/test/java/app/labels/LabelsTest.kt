/*
 * Builds weather labels on a MomentModel under Robolectric and reads back their text, colour and
 * alpha. Each test starts TestSystem, sets up a model for a place and time, feeds weather JSON,
 * and gives every label a LabelHost before calling update. textOf reads a label's display either
 * as a TextField itself or as the first child of a LayoutContainer. The first test also loads the
 * UI atlas into a renderer host and switches unit systems to show that update recomputes the text.
 */
package app.labels

import app.scroll.LayoutContainer
import core.ThreadHub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renderhost.PixiRendererHost
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.UiAtlasTask
import testing.TestSystem
import text.TextField
import ui.SpriteHolder
import units.UnitManager
import yo.lib.mp.model.location.moment.MomentModel
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LabelsTest {
    @Test
    fun labelsShowTheMomentInTheUnitsOfTheSystem() {
        TestSystem.start()
        val renderer = MpPixiRenderer(ThreadHub.getMainThread())
        // runToEnd runs the atlas task to completion before its atlas is read.
        val atlasTask = TestSystem.runToEnd(UiAtlasTask(renderer, "ui", 2).apply { dpi = 4 })
        PixiRendererHost(renderer).setUiAtlas(atlasTask.getAtlas())
        // 2024-06-25 12:00 GMT in London: a day of 16 h 37-38 min; the moon is three days past
        // full, 85 % lit.
        val model = londonAt(1719316800000L)
        model.weather.readJson(JsonUtil.parse(
            """{"temperature": 21.5, "feelsLike": 20, "dewPoint": 10, "humidity": 47.6, "weatherId": "partlyCloudy"}"""
        ))
        val host = LabelHost(model)
        host.setLabelColor(0xFFE0A0, 0.8f)
        val labels = listOf(DayLengthLabel(), DescriptionLabel(), DewPointLabel(), FeelsLikeLabel(), HumidityLabel(), MoonPhaseLabel())
        labels.forEach { it.host = host }
        // Before any update, the dew point label shows the placeholder "[dewPoint]".
        assertEquals("[dewPoint]", textOf(labels[2]))

        // Under "us", 10 °C becomes 10 × 9/5 + 32 = 50 °F and 20 °C becomes 68 °F; humidity 47.6
        // rounds to 48 %.
        UnitManager.selectSystem("us")
        labels.forEach { it.update() }
        assertEquals(
            listOf("Day Length 16:37", "Partly Cloudy", "Dew Point 50°F", "Feels Like 68°F", "Humidity 48%", "Moon Phase 85%"),
            labels.map { textOf(it) }
        )
        val moon = labels[5].getDisplay() as LayoutContainer
        // The moon label's second child is the arrow holder; the first is the text field textOf
        // reads.
        val arrow = moon.getChildAt(1) as SpriteHolder
        // A waning moon turns the arrow to -25 degrees.
        assertEquals(Math.toRadians(-25.0).toFloat(), arrow.getRotation(), 1e-6f)
        // The colour given to setLabelColor reaches the sprites as their mult colour, and 0.8
        // becomes the container's alpha.
        assertEquals(0xFFE0A0, arrow.sprite.getMultColor())
        assertEquals(0.8f, moon.getAlpha())
        assertEquals(0xFFE0A0, labels[4].getDisplay().getMultColor())

        UnitManager.selectSystem("metric")
        // Colour and alpha change only take effect through the update that follows.
        host.setLabelColor(0xFFFFFF, 1f)
        labels.forEach { it.update() }
        // Under "metric", the JSON values show as given.
        assertEquals("Dew Point 10°C", textOf(labels[2]))
        assertEquals("Feels Like 20°C", textOf(labels[3]))
        assertEquals(1f, labels[3].getDisplay().getAlpha())
    }

    @Test
    fun polarDayHasNoDayLengthAndMissingValuesShowUnknown() {
        TestSystem.start()
        // Tromso at midsummer: the sun does not set.
        val model = MomentModel()
        model.setLocation(69.6492, 18.9553, TimeZone.getTimeZone("Europe/Oslo"))
        model.setTime(1718971200000L)
        model.weather.readJson(JsonUtil.parse("""{"temperature": 12}"""))
        val host = LabelHost(model)
        val labels = listOf(DayLengthLabel(), DewPointLabel(), DescriptionLabel())
        labels.forEach { it.host = host; it.update() }
        // With no sunset the day length shows "absent"; the missing dewPoint and weatherId each
        // show "?".
        assertEquals(listOf("Day Length absent", "Dew Point ?", "?"), labels.map { textOf(it) })
    }

    private fun londonAt(time: Long) = MomentModel().apply {
        setLocation(51.5074, -0.1278, TimeZone.getTimeZone("Europe/London"))
        setTime(time)
    }

    private fun textOf(label: BaseLabel): String {
        val display = label.getDisplay()
        // Plain labels are a TextField; labels with extra parts are a LayoutContainer whose first
        // child is the text.
        val field = display as? TextField ?: (display as LayoutContainer).getChildAt(0) as TextField
        return field.text
    }
}
