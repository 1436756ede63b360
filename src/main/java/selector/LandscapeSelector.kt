package selector

import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Chooses among landscapes for the host that shows them.
 */
class LandscapeSelector {
    var host: LandscapeHost? = null
        private set

    /**
     * Replaces any earlier host.
     */
    fun setHost(host: LandscapeHost) {
        this.host = host
    }
}
