/*
 * Queues weather reports through ReportWeatherWorker and reads what the local server received. The
 * fields are the position to four decimals, the observed time in GMT with a trailing "Z", client
 * id, weather, temperature and client "android", with holdFor left out. A second report older than
 * its hold time must not succeed and adds nothing on the server.
 */
package yo.host.worker

import androidx.work.WorkInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.HostWorkTest
import time.TimeUtil
import weather.ReportData
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class ReportWeatherWorkerTest : HostWorkTest() {
    @Test
    fun uploadsAReportWithPositionAndClientAndDropsAStaleOne() {
        startHost()
        val observed = TimeUtil.now()
        ReportWeatherWorker.enqueueWork(host.context, ReportData(51.75, -1.26, observed, HOLD_FOR, "rain", 12.5f))
        // The work waits a second before it sends.
        assertEquals(WorkInfo.State.SUCCEEDED, finishedWork("SendWeatherWorker", 100).single().state)
        val report = server.reports.received.single()
        assertEquals("51.7500", report["lat"])
        assertEquals("-1.2600", report["lon"])
        assertEquals(TimeUtil.formatGmt(observed) + "Z", report["utc_observed"])
        assertEquals(YoServer.clientId, report["cid"])
        assertEquals("rain", report["weather"])
        assertEquals("12.5", report["temperature"])
        assertEquals("android", report["client"])
        assertFalse(report.containsKey("holdFor"))

        // Older than its hold time: not sent.
        ReportWeatherWorker.enqueueWork(host.context, ReportData(51.75, -1.26, observed - HOLD_FOR - 60000, HOLD_FOR, "rain"))
        // Its observed time is HOLD_FOR plus 60000 ms ago, 11 minutes against a 10-minute hold.
        assertNotEquals(WorkInfo.State.SUCCEEDED, finishedWork("SendWeatherWorker", 100).single().state)
        assertEquals(1, server.reports.received.size)
    }

    private companion object {
        /**
         * 10 minutes in milliseconds: 600000.
         */
        const val HOLD_FOR = 10 * 60 * 1000L
    }
}
