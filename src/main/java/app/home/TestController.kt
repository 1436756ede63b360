/*
 * Test and debug helpers bound to a MainFragment and its LandscapeWindow. They can run a radar
 * capabilities load and toast its outcome, zero the payment guide counters, and start a guide
 * request in forced test and debug mode. They can also select or open fixed landscapes, or open
 * the landscape organizer scrolled to one.
 */
package app.home

import android.os.Bundle
import android.widget.Toast
import core.BuildInfo
import j8.GuideActivityHost
import app.guide.GuideRequest
import app.host.LandscapeWindow
import app.system.Logger
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import java.util.Random

class TestController(private val fragment: MainFragment) {
  private val random = Random()

  private val mainController: LandscapeWindow
    get() = fragment.win

  fun reset() {
  }

  fun runTests() {
    // Tests run only when the build enables them, but the finished line is logged either way.
    if (BuildInfo.testsEnabled) {
      mainController.getThreadController().post(NoOpRunnable())
      runRadarCapabilitiesTest()
    }
    Logger.logTagged("TestController", "test: finished!")
  }

  fun resetPaymentGuide() {
    GeneralOptions.paymentIsBackSoonRuGuide.countdown = 0
    GeneralOptions.paymentIsBackSoonRuGuide.timestamp = 0L
  }

  private fun runRadarCapabilitiesTest() {
    val task = YoModel.radar.load()
    // The toast reports task.isSuccess once the radar load signals it has finished.
    task.onFinishSignal.add {
      Toast.makeText(
        fragment.requireActivity(),
        "Capabilities task finished ok=" + task.isSuccess,
        Toast.LENGTH_LONG
      ).show()
    }
  }

  fun enableTestLandscapeFlags() {
    // The cast throws ClassCastException if the guide controller is not a GuideActivityHost.
    val activity = mainController.getGuideController() as GuideActivityHost
    var manager = GuideRequest(activity)
    manager.isForced = true
    manager.isTestMode = true
    manager.isDebug = true
    activity.start(manager)
  }

  fun openOceanLandscape() {
    fragment.landscapeCardController.selectLandscape("com.yowindow.ocean", null)
  }

  fun openCommentoLandscape() {
    fragment.landscapeCardController.openLandscapeUrl("http://landscape.weather-app.example/l/634#commento-db1dd97f031ec47e51d863af21e2088dac75a7fa3ddedf03adb0da351f54d923")
  }

  fun scrollToLandscape() {
    var bundle = Bundle()
    bundle.putString("extra_scroll_to_landscape", "http://landscape.weather-app.example/l/2866")
    bundle.putBoolean("extra_scroll_to_middle", true)
    // The fragment is marked busy before the organizer opens with the scroll-to extras.
    fragment.acquireBusy()
    fragment.landscapeOrganizerController.open(bundle)
  }
}
