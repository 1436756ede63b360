/*
 * Selects a fixed location id through the fragment's location and calls onLocationSelected when
 * selection completes. It does nothing if the fragment is busy, either before selecting or when
 * the callback runs.
 */
package photoedit

import core.MpRunnable

class LocationSelectAction(private val fragment: SkyEraserFragment) :
    () -> Unit {
    override fun invoke() {
        if (fragment.isBusy) return
        val loc = fragment.location
        val id = "2640729"
        loc.select(id, object : MpRunnable {
            override fun run() {
                if (fragment.isBusy) {
                    return
                }
                fragment.onLocationSelected()
            }
        })
        return
    }
}
