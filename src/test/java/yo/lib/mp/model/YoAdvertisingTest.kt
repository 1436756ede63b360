/*
 * Checks that resolveUnitId maps an ad unit id per network: for two networks the id is replaced by
 * that network's own id, and for the network it belongs to it is left as it is.
 */
package yo.lib.mp.model

import org.junit.Assert.assertEquals
import org.junit.Test

class YoAdvertisingTest {
    @Test
    fun unitIdResolvesPerNetwork() {
        val ad = YoAdvertising()
        assertEquals("380512", ad.resolveUnitId("myTarget", YoAdvertising.ADMOB_BANNER_RADAR_ID))
        assertEquals(YoAdvertising.HUAWEI_BANNER_ID, ad.resolveUnitId("huawei", YoAdvertising.ADMOB_BANNER_ID))
        assertEquals(YoAdvertising.ADMOB_BANNER_ID, ad.resolveUnitId("admob", YoAdvertising.ADMOB_BANNER_ID))
    }
}
