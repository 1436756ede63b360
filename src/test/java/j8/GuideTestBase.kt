package j8

import android.os.Looper
import java.time.Duration
import app.host.MainWindow
import app.scroll.Tooltip
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import billing.BillingHelper
import billing.BillingModel
import host.Host
import java.util.concurrent.Executor
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel
import rs.lib.mp.gl.ui.RsButton
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import start.AppStart
import yo.lib.mp.model.options.GeneralOptions

/**
 * Guides on the running main screen. The screen starts with its swipe-down tutorial, which the
 * user taps away first, so the guide under test is the only one.
 */
abstract class GuideTestBase : AppStart() {
    protected lateinit var win: MainWindow

    /**
     * Landscapes play sounds; Robolectric's media player needs to be told they are there.
     */
    @Before
    fun mediaPlays() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /**
     * Each test starts as a new user: what an earlier test left in the general options (which
     * the start stores again) is forgotten, so the screen starts with its tutorial.
     */
    @Before
    fun newUser() = GeneralOptions.readJson(null)

    protected fun startScreen(): MainWindow {
        // Starts the main activity and keeps its window for the helpers below.
        win = fragmentOf(startMainActivity())!!.win
        endTutorial()
        return win
    }

    /**
     * Taps the tutorial away, unless an earlier start has ended it.
     */
    protected fun endTutorial() {
        if (GeneralOptions.isTutorialSwipeDownComplete || GeneralOptions.isTutorialSwipeDownCancelled) return
        // The tutorial shows only after its delay, so the looper's clock is moved past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TutorialView.getDefaultDelay().toLong()))
        // single() fails if the tutorial is missing or shown twice.
        val tutorial = win.getWindowScreen().children.filterIsInstance<TutorialView>().single()
        val stage = win.glView.getStage()
        // A tap at the tutorial's centre.
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.DOWN, tutorial.width / 2, tutorial.height / 2))
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.UP, tutorial.width / 2, tutorial.height / 2))
        idle()
        // The tap must cancel the tutorial; otherwise the guide under test would not be the only
        // one.
        check(GeneralOptions.isTutorialSwipeDownCancelled)
    }

    /**
     * The free edition as a free build runs it: Host's billing helper and the licence on the
     * store's billing model, which answers unpaid.
     */
    protected fun freeEdition() {
        YoModel.edition = Edition.FREE
        // Sets Host's private field; the executor runs each task at once on the calling thread.
        Host::class.java.getDeclaredField("billingHelper").apply { isAccessible = true }
            .set(Host.getInstance(), BillingHelper(Executor { it.run() }))
        YoModel.licenseManager.billingModel = BillingModel.STORE
        // Recomputes the unlimited licence from the store billing model, which answers unpaid.
        YoModel.licenseManager.updateUnlimited()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * null when no tooltip is on screen.
     */
    protected fun tooltip(): Tooltip? = win.getWindowScreen().children.filterIsInstance<Tooltip>().firstOrNull()

    protected fun tooltipTitle(tooltip: Tooltip): String =
        tooltip.children.filterIsInstance<text.TextField>().first().text

    /**
     * A tap on the tooltip's button, as the stage gets it from the screen.
     */
    protected fun tapButton(tooltip: Tooltip) {
        val button = tooltip.children.filterIsInstance<RsButton>().single()
        val stage = win.glView.getStage()
        // Brings world transforms up to date so localToGlobal uses the current layout.
        stage.updateWorldTransform()
        // The button's centre in stage coordinates.
        val p = button.localToGlobal(Point(button.width / 2, button.height / 2), Point())
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.DOWN, p.x, p.y))
        stage.dispatchPointerEvent(PointerEvent(PointerEvent.UP, p.x, p.y))
        idle()
    }
}
