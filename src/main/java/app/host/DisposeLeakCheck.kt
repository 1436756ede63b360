/*
 * Acts as a leak check when the host is disposed. For the bitmap cache and for the pixel-buffer
 * registry in BitmapData, any entries that remain are written to the debug log, stored as a
 * crash-report value under their own key, and flagged with an info line.
 */
package app.host

import app.bitmap.BitmapCache
import app.bitmap.BitmapData
import core.DebugFlags
import core.CrashReporter
import core.Log
import host.Host

/**
 * Reports bitmaps and pixel buffers still held in memory after dispose.
 */
internal object DisposeLeakCheck : () -> Unit {
    override fun invoke() {
        // Runs only when DebugFlags.enabled is set and the host reports that it has no started
        // activities.
        if (DebugFlags.enabled && !Host.getInstance().hasStartedActivities()) {
            if (BitmapCache.hasItems()) {
                Log.debug(("\n        " +
                    "BitmapManager...\n        " + BitmapCache.describeItems() + "\n        ").trimIndent())
                CrashReporter.putValue("items", BitmapCache.describeItems())
                Log.info("YoWindow.dispose() Items left in BitmapManager")
            }
            if (BitmapData.entryCount > 0) {
                Log.debug(("\n        RsBitmap.keys...\n        " + BitmapData.Companion.dumpKeys() + "\n        ").trimIndent())
                CrashReporter.putValue("buffers", BitmapData.Companion.dumpKeys())
                Log.info("YoWindow.dispose() Pixel buffers left in memory.")
            }
        }
    }
}
