package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext

/**
 * Runs the landscape of a host: it shows the landscape and plays it from start() on, until it is
 * paused or disposed.
 */
open class LandscapeControllerBase(@JvmField val host: LandscapeHost, @JvmField val context: LandscapeContext) {
    var isPlay = false
        private set

    open fun attachLandscape(landscape: Landscape) {
        host.attachLandscape(landscape)
        landscape.view.setPlay(isPlay)
    }

    fun start() {
        setPlay(true)
        doStart()
    }

    /**
     * Plays or pauses the landscape: its parts and the context's ticker.
     */
    fun setPlay(play: Boolean) {
        isPlay = play
        if (host.hasLandscape()) host.landscape.view.setPlay(play)
    }

    open fun dispose() {
        setPlay(false)
    }

    protected open fun doStart() {
    }
}
