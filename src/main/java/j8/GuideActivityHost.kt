package j8

import app.guide.GuideRequest
import app.home.MainFragment
import rs.lib.mp.thread.ThreadController
import screen.WindowScreen
import w6.TargetView

/**
 * What a guide runs on: the main screen's window, its fragment, its thread and the views of the
 * buttons that guides point at.
 */
interface GuideActivityHost {
    /**
     * The fragment of the main screen that the guides run on.
     */
    val mainFragment: MainFragment

    /**
     * The thread of the window's stage, where guides touch it.
     */
    val thread: ThreadController

    /**
     * The view of the radar button, for guides that point at it.
     */
    val radarTarget: TargetView

    /**
     * The view of the weather button, for guides that point at it.
     */
    val weatherTarget: TargetView

    /**
     * The screen on the stage that guides put their tips on.
     */
    fun getWindowScreen(): WindowScreen

    /**
     * Starts the guide that is due, as [request] asks.
     */
    fun start(request: GuideRequest)
}
