package yo.lib.mp.gl.landscape.core

import core.ThreadHub
import rs.lib.mp.event.EventStream

/**
 * Starts a landscape's surprises (fiesta, amelie, football and those its manifest lists) on the
 * landscape's thread; the parts that play a surprise listen to [onStart].
 */
class SurpriseController {
    /**
     * Dispatched with the id of each surprise started.
     */
    val onStart = EventStream<String>()

    /**
     * The surprise started last, null before the first.
     */
    var current: String? = null
        private set

    fun startSurprise(id: String) {
        // The landscape lives on the window's thread, the main one.
        ThreadHub.getMainThread().checkThread()
        // Set before the dispatch, so listeners reading current already see this id.
        current = id
        onStart.dispatch(id)
    }
}
