package yo.lib.mp.gl.landscape.core

import ad.LandscapeContext
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import sound.SoundManager
import yo.lib.mp.model.YoModel

/**
 * Runs the landscape of a host: it shows the landscape and plays it from start() on, until it is
 * paused or disposed. The landscape's sounds play on the controller's sound manager; from start()
 * on, each change of the app's options reaches doOptionsChange().
 */
open class LandscapeControllerBase(@JvmField val host: LandscapeHost, @JvmField val context: LandscapeContext) {
    var isPlay = false
        private set

    /**
     * The clock of the landscape, which may open the alarm list.
     */
    val alarmClock = AlarmClock()

    private var isOptionsFollowed = false

    private val optionsListener = EventListener<Event> { doOptionsChange() }

    open fun attachLandscape(landscape: Landscape) {
        // The sound engine is set before the host attaches, so the change the host dispatches
        // already finds it.
        getSoundManager()?.let { context.soundEngine = it }
        host.attachLandscape(landscape)
        // A new landscape takes the controller's current play state.
        landscape.view.setPlay(isPlay)
    }

    fun start() {
        setPlay(true)
        // The flag keeps repeated starts from adding the listener twice.
        if (!isOptionsFollowed) {
            isOptionsFollowed = true
            YoModel.options.onChange.add(optionsListener)
        }
        doStart()
    }

    /**
     * Plays or pauses the landscape: its parts and the context's ticker.
     */
    fun setPlay(play: Boolean) {
        isPlay = play
        // Without a landscape only the flag is kept; attachLandscape applies it later.
        if (host.hasLandscape()) host.landscape.view.setPlay(play)
    }

    open fun dispose() {
        // Paused first; the options listener is removed only if start() added it.
        setPlay(false)
        if (isOptionsFollowed) {
            isOptionsFollowed = false
            YoModel.options.onChange.remove(optionsListener)
        }
    }

    protected open fun doStart() {
    }

    protected open fun doOptionsChange() {
    }

    /**
     * The sound engine the landscape's sounds play on; null keeps the context's.
     */
    protected open fun getSoundManager(): SoundManager? = null
}
