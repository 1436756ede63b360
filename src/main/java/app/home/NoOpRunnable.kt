/*
 * An MpRunnable whose run does nothing; TestController posts one.
 */
package app.home

import core.MpRunnable

class NoOpRunnable internal constructor() : MpRunnable {
    override fun run() {
    }
}
