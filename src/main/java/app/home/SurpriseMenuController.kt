/*
 * Builds and shows the surprise menu. Each showMenu rebuilds the item list from three sources:
 * surprises in the manifest of the selected location's landscape, fixed entries, and ad entries
 * that only free, non-trial users see. The dialog is created once and reused. A tap maps the row
 * to its item id, logs an event, and handleMenuItem dispatches on that id. Work that touches the
 * landscape or dialogs is posted to the window's thread controller and dropped if the controller
 * is disposed by the time it runs.
 */
package app.home

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import core.Analytics
import core.BuildInfo
import x6.Translator
import common.AnalyticsCategory
import app.system.Logger
import app.ui.DialogController
import app.host.MainWindow
import app.wallpaper.FootballDialog
import rs.lib.mp.thread.ThreadController
import yo.app.R
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.util.LinkedHashMap
import java.util.Locale

class SurpriseMenuController(private val host: OverflowMenuController) {
  val mainScreen: MainWindow
    get() = host.getFragment().win
  val threadController: ThreadController
    get() = this.mainScreen.getThreadController()
  /**
   * Rebuilt on each showMenu; the click callback indexes into it at tap time.
   */
  private val items = ArrayList<MenuItem>()
  private var dialog: AlertDialog? = null
  /**
   * Maps numbered ids, starting at 100, to the surprise ids taken from the manifest.
   */
  private val itemIds = LinkedHashMap<Int, String>()
  private lateinit var surpriseMenuAdapter: OverflowMenuAdapter

  private fun triggerAmelie() {
    threadController.post {
      if (threadController.isDisposed()) {
        return@post
      }
      mainScreen.getLandscapeView().getLandscape().getSurpriseController().startSurprise("amelie")
    }
  }

  private fun triggerFiesta() {
    threadController.post {
      if (threadController.isDisposed()) {
        return@post
      }
      mainScreen.getLandscapeView().getLandscape().getSurpriseController().startSurprise("fiesta")
    }
  }

  /**
   * Opens an external ad link. With no handler it shows a translated error toast, and other
   * failures are logged. The analytics event is logged in every case.
   */
  private fun openAppMetricaLink() {
    val activity = mainScreen.activityOf()
    val intent = Intent(
      Intent.ACTION_VIEW,
      Uri.parse("https://redirect.appmetrica.yandex.com/serve/TRACKER_ID")
    )
    try {
      activity.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
      Toast.makeText(activity, Translator.translate("Error"), Toast.LENGTH_SHORT).show()
    } catch (t: Exception) {
      Logger.logException(t)
    }
    Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "fillwords_menu_item_tap"))
  }

  private fun showInfoDialog() {
    threadController.post {
      if (threadController.isDisposed()) return@post
      var dialogController: DialogController = mainScreen.getDialogController()
      val dialogPresenter = dialogController.getDialog()
      // A new dialog is set only when none is current, so the tap does nothing while another
      // dialog is open.
      if (dialogPresenter == null) {
        dialogController.setDialog(FootballDialog(mainScreen))
      }
    }
  }

  /**
   * Fixed ids are 1, 2, 3, 11 and 12. Manifest ids start at 100, so an id matches either a fixed
   * branch or itemIds, never both.
   */
  private fun handleMenuItem(i: Int) {
    when (i) {
      1 -> showInfoDialog()
      2 -> triggerFiesta()
      3 -> triggerAmelie()
      11 -> openPlayStoreLink()
      12 -> openAppMetricaLink()
    }

    // Items taken from the landscape manifest start a surprise by its id
    val actionId = itemIds[i]
    if (actionId != null) threadController.post {
      if (threadController.isDisposed()) return@post
      mainScreen.getLandscapeView().getLandscape().getSurpriseController().startSurprise(actionId)
    }
  }

  private fun openPlayStoreLink() {
    val activity = mainScreen.activityOf()
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.snowglobus.android"))
    try {
      activity.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
      Toast.makeText(activity, Translator.translate("Error"), Toast.LENGTH_SHORT).show()
    } catch (t: Exception) {
      Logger.logException(t)
    }
  }

  fun showMenu() {
    items.clear()
    // Both checkNotNull calls throw if no location is selected or the landscape has no info.
    var locationId = checkNotNull(YoModel.locationManager.selectedId)
    val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationId)
    var info = checkNotNull(LandscapeInfoCollection.get(landscapeId))
    if (info.hasManifest) {
      // Manifest items come first. For example, two children get ids 100 and 101 and appear before
      // the fixed items. itemIds is cleared only when the landscape has a manifest.
      var id = 100
      var surpriseMenuUi = info.manifest.surpriseMenuUi
      itemIds.clear()
      surpriseMenuUi?.children?.let {
        for (item in it) {
          itemIds[id] = item.id
          val menuItem = MenuItem(id, -1, Translator.translate(item.label)).also {
            it.emoji = item.emoji
          }
          items.add(menuItem)
          id++
        }
      }
    }

    var footballItem = MenuItem(1, -1, Translator.translate("Football")).also {
      it.emoji = "⚽"
    }
    items.add(footballItem)
    items.add(MenuItem(2, -1, Translator.translate("Fiesta")).also {
      it.emoji = "\uD83C\uDF88"
    })

    // The Amelie item is offered only when the host enables it.
    if (host.isAmelieEnabled()) {
      items.add(MenuItem(3, -1, Translator.translate("Amelie")).also {
        it.emoji = "☁"
      })
    }

    val licenseManager = YoModel.licenseManager
    // The ad items require a free, non-trial license, a store other than HUAWEI, and promotions
    // and ads both enabled in the build.
    if (licenseManager.isFree
        && !licenseManager.isTrial()
        && YoModel.store != Store.HUAWEI
        && !(BuildInfo.promoDisabled || BuildInfo.adsDisabled)
    ) {
      // A Russian locale gets the Cyrillic title; every other language gets the Latin one.
      var language = Translator.toLanguage(checkNotNull(Translator.getCurrentLocale())).lowercase(Locale.getDefault())
      var title = if ("ru" == language) "Сноу Глобус" else "Snow Globus"
      title += " - " + Translator.translate("Ad")
      items.add(MenuItem(11, -1, title).also {
        it.emoji = "\uD83C\uDF84"
      })

      // This second ad item depends on a remote-config flag and shows a drawable icon instead of
      // an emoji.
      var fillWordsEnabled = YoModel.remoteConfig.getBoolean("fillwords_show_menu_item")
      if (fillWordsEnabled) {
        title = "Игра в слова" + " - " + Translator.translate("Ad")
        items.add(MenuItem(12, -1, title).also {
          it.iconId = R.drawable.fillwords_72x72
          it.useIcon = true
        })
      }
    }

    var result = dialog
    // The first call creates the adapter and the dialog. Later calls keep both and call
    // notifyDataSetChanged so the rebuilt list is shown.
    if (result == null) {
      surpriseMenuAdapter = OverflowMenuAdapter(host.getMainActivity(), items)
      dialog = SurpriseDialogFactory.createSurpriseDialog(host.getMainActivity(), surpriseMenuAdapter) {
        index ->
          var id = items[index].id
          Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, hashMapOf("name" to "menu_surprise"))
          handleMenuItem(id)
      }
      result = dialog!!
    } else {
      surpriseMenuAdapter.notifyDataSetChanged()
    }
    result.show()
  }
}
