package app.home

import app.core.RsRunnable

/**
 * Runnable that does nothing when run.
 */
class NoOpRunnable internal constructor() : RsRunnable {
    override fun run() {
    }
}
