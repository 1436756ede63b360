package app.guide

import j8.GuideActivityHost

/**
 * A request to start the due guide on [host]. A forced request starts it even when it was seen;
 * test mode shows it at once; debug logs the choice.
 */
class GuideRequest(val host: GuideActivityHost) {
    /**
     * All off by default: a plain request starts only a guide that is due.
     */
    var isForced = false
    var isTestMode = false
    var isDebug = false
}
