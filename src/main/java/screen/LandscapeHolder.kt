package screen

import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * Holds the landscape host and the alarm button over it.
 */
class LandscapeHolder(private val host: LandscapeHost) : Container() {
    private val alarmButton = AlarmButton()

    /**
     * Called with a landscape id, and whether to keep it, when the user picks a landscape here.
     */
    var onLandscapeSelected: ((String, Boolean) -> Unit)? = null
        private set

    init {
        addChild(host)
        addChild(alarmButton)
    }

    fun getAlarmButton(): AlarmButton = alarmButton

    fun setOnLandscapeSelected(listener: (String, Boolean) -> Unit) {
        onLandscapeSelected = listener
    }

    /**
     * Moves the landscape's animations on by one frame of its clock.
     */
    fun advance() {
        host.context.ticker.onTick.dispatch(Event("tick"))
    }

    /**
     * Scales the landscape to the holder's height and puts the alarm button in the top right corner.
     */
    fun layout() {
        if (host.hasLandscape()) {
            val view = host.landscape.view
            val contentHeight = view.content.height
            // Skipped when the content height is zero. Example: a holder 600 high with content 300
            // high gives scale 2.
            if (contentHeight > 0f) host.setScale(height / contentHeight)
        }
        // Right edge of the holder: at width 1080 the button sits at x 984.
        alarmButton.setX(width - AlarmButton.SIZE)
        alarmButton.setY(0f)
    }
}
