package app.home

import core.MpRunnable as RsRunnable

/**
 * Runnable that does nothing when run.
 */
class NoOpRunnable internal constructor() : RsRunnable {
    override fun run() {
    }
}
