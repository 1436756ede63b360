/*
 * Holds the window's optional callbacks. Each property can be read from outside but is written
 * only through its setter below, and stays null until set, so callers run it with a safe call and
 * skip it when unset. BaseWindow reads onError this way, both for a failed preload and for a
 * failed download of the main location's info.
 */
package engine

import rs.lib.mp.RsError

/**
 * What the window's controls and its game and debug events do, as the window sets it.
 */
class UiHandlers {
    var landscapeButtonAction: (() -> Unit)? = null
        private set
    var proButtonAction: (() -> Unit)? = null
        private set
    var shareButtonAction: (() -> Unit)? = null
        private set
    var radarButtonAction: (() -> Unit)? = null
        private set
    var locationSearchButtonAction: (() -> Unit)? = null
        private set
    var helpButtonAction: (() -> Unit)? = null
        private set
    /**
     * With no error action set, the errors that BaseWindow forwards here are dropped without
     * notice.
     */
    var onError: ((RsError) -> Unit)? = null
        private set

    /**
     * Answers whether a request to show the landscapes was handled by the window's host.
     */
    var landscapesRequestHandler: (() -> Boolean)? = null
        private set
    var eggHuntWonAction: (() -> Unit)? = null
        private set
    var eggHuntReplayAction: (() -> Unit)? = null
        private set
    var footballWonAction: (() -> Unit)? = null
        private set
    var hintAction: ((String) -> Unit)? = null
        private set
    var messageAction: ((String, String) -> Unit)? = null
        private set
    var debugPrecipitationAction: (() -> Unit)? = null
        private set
    /**
     * Gets an Int and an IntCallback, whose onResult takes the number chosen in return.
     */
    var debugParallaxQualityAction: ((Int, IntCallback) -> Unit)? = null
        private set
    var lockPortraitAction: (() -> Unit)? = null
        private set
    var unlockOrientationAction: (() -> Unit)? = null
        private set
    var menuButtonAction: (() -> Unit)? = null
        private set

    /**
     * Each setter replaces whatever action was set before; none accepts null, so an action cannot
     * be cleared through this class once it is set.
     */
    fun setOnLandscapeButton(action: () -> Unit) { landscapeButtonAction = action }
    fun setOnProButton(action: () -> Unit) { proButtonAction = action }
    fun setOnShareButton(action: () -> Unit) { shareButtonAction = action }
    fun setOnRadarButton(action: () -> Unit) { radarButtonAction = action }
    fun setOnLocationSearchButton(action: () -> Unit) { locationSearchButtonAction = action }
    fun setOnHelpButton(action: () -> Unit) { helpButtonAction = action }
    /**
     * BaseWindow looks this handler up only when an error arrives, so setting it any time before a
     * failure is enough to receive that failure.
     */
    fun setOnError(action: (RsError) -> Unit) { onError = action }
    fun setLandscapesRequestHandler(handler: () -> Boolean) { landscapesRequestHandler = handler }
    fun setOnEggHuntWon(action: () -> Unit) { eggHuntWonAction = action }
    fun setOnEggHuntReplay(action: () -> Unit) { eggHuntReplayAction = action }
    fun setOnFootballWon(action: () -> Unit) { footballWonAction = action }
    fun setOnHint(action: (String) -> Unit) { hintAction = action }
    fun setOnMessage(action: (String, String) -> Unit) { messageAction = action }
    fun setOnDebugPrecipitation(action: () -> Unit) { debugPrecipitationAction = action }
    fun setOnDebugParallaxQuality(action: (Int, IntCallback) -> Unit) { debugParallaxQualityAction = action }
    fun setOnLockPortrait(action: () -> Unit) { lockPortraitAction = action }
    fun setOnUnlockOrientation(action: () -> Unit) { unlockOrientationAction = action }
    fun setOnMenuButton(action: () -> Unit) { menuButtonAction = action }
}
