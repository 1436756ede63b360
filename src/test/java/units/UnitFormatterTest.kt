/*
 * Checks UnitFormatter output under three unit systems chosen through UnitManager, the last being
 * a custom system whose wind unit is changed before it is selected. The expected strings fit base
 * values in Celsius, metres per second and hectopascals. A true third argument adds the unit
 * suffix.
 */
package units

import testing.TestSystem
import app.system.RsSystemContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnitFormatterTest {
    @Test
    fun selectedSystemConvertsAndCustomUnitsApply() {
        TestSystem.start()
        UnitManager.selectSystem("us")
        // 20 × 9/5 + 32 = 68; and 10 m/s is about 22.4 mph, which shows rounded as 22.
        assertEquals("68°F", UnitFormatter.format("temperature", 20f, true))
        assertEquals("22 mph", UnitFormatter.format("wind_speed", 10f, true))
        assertEquals("29.92", UnitFormatter.format("pressure", 1013.25f, false))

        UnitManager.selectSystem("russia")
        assertEquals("-5°C", UnitFormatter.format("temperature", -5f, true))
        // 1013.25 hPa is 760 mmHg, and in inches of mercury it is the 29.92 shown above.
        assertEquals("760 mmHg", UnitFormatter.format("pressure", 1013.25f, true))

        val custom = UnitManager.getSystem("custom")
        custom.setUnit("wind_speed", "knot")
        UnitManager.selectSystem("custom")
        assertEquals("custom", UnitManager.getCurrentSystem().id)
        // 10 m/s is about 19.4 knots, shown as 19 once the custom system uses knots.
        assertEquals("19 kn", UnitFormatter.format("wind_speed", 10f, true))
        assertEquals("Knots", UnitNames.getName(UnitManager.getCurrentSystem().getUnit("wind_speed")))
    }
}
