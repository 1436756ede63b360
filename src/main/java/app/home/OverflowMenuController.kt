/*
 * Builds and shows the home screen's overflow popup menu, runs the action for whichever row or
 * header button is tapped, and tracks whether the current sky counts as cloudy. open() rebuilds
 * the item list from build flags, remote config, store, license and wallpaper state, then hands
 * that same list to the adapter, so click positions index straight into it. start() registers for
 * weather changes on the window's thread controller and stop() unregisters; the scheduler field
 * doubles as the "still running" flag for tasks posted in between. Orientation changes and any
 * item action close the popup through dismissPopup.
 */
package app.home

import android.annotation.SuppressLint
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import billing.BillingModel
import common.AnalyticsCategory
import app.system.AppLog
import app.system.RsSystemContext
import compat.PopupCompat
import core.Analytics
import core.AppContext
import core.AppFlags
import core.CrashReporter
import device.MemoryInfo
import host.Host
import x6.Translator
import platform.Platform
import popup.PopupMonitor
import purchase.PurchaseLauncher
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import time.TimeUtil
import util.RandomUtil
import yo.activity.ConfigurationChangeEvent
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationConstants
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions

@SuppressLint("RtlHardcoded")
class OverflowMenuController(private val fragment: MainFragment) : View.OnClickListener {

	/**
	 * Last orientation reported by a configuration event; starts at 0, so the first event with a
	 * real orientation also closes an open popup.
	 */
	private var orientation = 0
	private lateinit var debugMenuController: DebugMenuController
	private lateinit var surpriseMenuController: SurpriseMenuController
	/**
	 * Rows of the menu in display order; the adapter and onItemClicked both read this list, so it
	 * must not change while the popup is shown.
	 */
	private val items = ArrayList<MenuItem>()
	/**
	 * Non-null only while a popup is actually showing; open() uses it to refuse a second popup.
	 */
	private var popupWindow: PopupWindow? = null
	private var cloudy = false
	/**
	 * Set only inside the task posted by start(), so stop() removes the weather listener only if
	 * it was really added.
	 */
	private var onChangeRegistered = false
	/**
	 * Closes the popup only when the orientation really changed, not on every configuration event.
	 */
	private val configListener = EventListener<ConfigurationChangeEvent> {
		if (orientation != it.extra.orientation) {
			orientation = it.extra.orientation
			if (popupWindow != null) {
				dismissPopup()
			}
		}
	}
	/**
	 * Thread controller of the window, set by start() and cleared by stop(); null means the
	 * controller is stopped and posted work must be skipped.
	 */
	private var scheduler: ThreadController? = null
	private val itemClickListener = AdapterView.OnItemClickListener(this::onItemClicked)
	private val weatherListener = EventListener<Event> {
		updateCloudyState()
	}

	/**
	 * Registered at construction but removed in stop(), so start() and stop() do not pair up for
	 * this listener.
	 */
	init {
		fragment.mainActivity.onConfigurationChange.add(configListener)
	}

	/**
	 * Rebuilds items from scratch each time the menu opens; rows are added in display order, and
	 * the method returns early once it is clear no notification row applies, so that row, when
	 * present, is always last.
	 */
	private fun buildItems() {
		// Read fresh each time, so the locations row appears only while the device is in
		// landscape.
		val o = fragment.requireActivity().resources.configuration.orientation
		items.clear()

		if (AppFlags.developer || DebugOptions.isDebugMode) {
			val item = MenuItem(TEST_ITEM_ID, -1, "Test")
			/* icon rocket */
			item.emoji = "\uD83D\uDE80"
			items.add(item)
		}

		if (DebugOptions.isDebugMode || AppFlags.developer) {
			val item = MenuItem(DEBUG_ITEM_ID, -1, "Debug")
			item.emoji = "\uD83C\uDF5E" // bread
			items.add(item)
		}

		if (AppFlags.storeMode) {
			if (AppFlags.storeShots) {
				items.add(MenuItem(STORE_SHOTS_ITEM_ID, -1, Translator.translate("Store shots")))
			}
			if (AppFlags.videoCapture) {
				items.add(MenuItem(VIDEO_CAPTURE_ITEM_ID, -1, Translator.translate("Video capture")))
			}
		}

		if (o == Configuration.ORIENTATION_LANDSCAPE) {
			if (Platform.isLocationSearchEnabled()) {
				items.add(
					MenuItem(
						OPEN_LOCATION_SEARCH_ITEM_ID,
						R.drawable.ic_location_city_grey_24dp,
						Translator.translate("Locations")
					)
				)
			}
		}
		if ((YoModel.remoteConfig.getBoolean("show_landscape_menu_item"))) {
			items.add(MenuItem(OPEN_LANDSCAPE_ITEM_ID, R.drawable.ic_landscape_gray600_24dp, Translator.translate("Landscape")))
		}
		items.add(MenuItem(OPEN_WEATHER_SETTINGS_ITEM_ID, R.drawable.ic_cloud_queue_grey_24dp, Translator.translate("Weather")))
		val info = fragment.mainLocationInfo
		// Radar row inclusion: starts from whether the main location is in the USA, forced on by
		// the remote flag, then forced off for the Amazon store, which wins over both.
		var usaCase = info.isUsa
		if (YoModel.remoteConfig.getBoolean("foreca_radar_enabled")) {
			usaCase = true
		}
		if (YoModel.store == Store.AMAZON) {
			usaCase = false
		}
		var icon = R.drawable.ic_map_grey600_24dp
		var label = Translator.translate("Map")
		// Icon and label are chosen separately from inclusion: a USA or radar-country location
		// shows "Radar", any other included location shows "Map".
		if (info.isUsa || LocationConstants.isForecaRadarCountry(info.countryId)) {
			icon = R.drawable.ic_radar_grey600_24dp
			label = Translator.translate("Radar")
		}
		if (usaCase) {
			items.add(MenuItem(OPEN_RADAR_ITEM_ID, icon, label))
		}

		val optionsLabel = Translator.translate("Options")
		// When translation returns the English "Options" unchanged, the row reads "Settings"; any
		// other translated text, for example a localized word, is used as is.
		val settingsLabel = if (optionsLabel == "Options") "Settings" else optionsLabel
		items.add(MenuItem(OPEN_SETTINGS_ITEM_ID, R.drawable.ic_settings_vector_grey600_24dp,
			settingsLabel))
		items.add(MenuItem.divider())

		items.add(MenuItem(SHARE_ITEM_ID, R.drawable.ic_share_grey600_24dp, Translator.translate("Share")))

		if (YoModel.store != Store.AMAZON) {

			val wallpaperManager = WallpaperManager.getInstance(fragment.activity)
			if (wallpaperManager != null) {
				var wallpaper: WallpaperInfo? = null
				try {
					wallpaper = wallpaperManager.wallpaperInfo
				} catch (e: Exception) {
				}
				// Counts as already switched only when the live wallpaper in use is this app's
				// service and the host has started activities.
				val isAlreadySwitched = wallpaper != null && "yo.wallpaper.Wallpaper" == wallpaper.serviceName &&
					Host.getInstance().hasStartedActivities()
				val name = ComponentName(fragment.requireActivity().packageName, "yo.wallpaper.Wallpaper")
				val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, name)
				val activity = fragment.requireActivity()
				val canHandle = MemoryInfo.canHandle(activity, intent)
				// Shown only if not already switched and some activity can handle the
				// change-wallpaper intent; the API checks below can only turn it off.
				var isWallpaperServiceClassAvailable = !isAlreadySwitched && canHandle
				try {
					// the item is hidden when these checks throw
					if (Build.VERSION.SDK_INT >= 24) {
						if (!wallpaperManager.isSetWallpaperAllowed) {
							isWallpaperServiceClassAvailable = false
						}
					}
					if (Build.VERSION.SDK_INT >= 23) {
						if (!wallpaperManager.isWallpaperSupported) {
							isWallpaperServiceClassAvailable = false
						}
					}
				} catch (e: Exception) {
					isWallpaperServiceClassAvailable = false
				}
				if (isWallpaperServiceClassAvailable) {
					items.add(
						MenuItem(
							OPEN_LIVE_WALLPAPER_ITEM_ID,
							R.drawable.ic_now_wallpaper_grey600_24dp,
							Translator.translate("Set As Wallpaper")
						)
					)
				}
			}
		}
		if (!YoModel.avoidStoreLinking) {
			if (GeneralOptions.isRateRequired || GeneralOptions.isRateClickedExpired) {
				val label = Translator.translate("Rate YoWindow")
				items.add(MenuItem(
					RATE_ITEM_ID,
					R.drawable.ic_heart_outline_grey600_24dp,
					label
				))
			}
		}
		items.add(MenuItem(CONTACT_US_ITEM_ID, R.drawable.ic_ambulance, Translator.translate("Problem?")))
		val licenseManager = YoModel.licenseManager
		// Purchase row is offered only to free, non-trial users and never during store-shot or
		// video capture builds.
		if (licenseManager.isFree && !licenseManager.isTrial() && !AppFlags.storeShots && !AppFlags.videoCapture) {
			var label = "No limits!"
			val labels = arrayOf(label, "Remove limitations", "Remove ads", "Get Full Version")
			// One of the four labels is picked at random on every open, and onItemClicked reports
			// the chosen label to analytics.
			label = labels[RandomUtil.randomIndex(labels)]
			val item = MenuItem(BUY_ITEM_ID, 2, R.drawable.ic_yowindow_circle_icon, Translator.translate(label))
			item.setLabel(label)
			val discountPercent = YoModel.remoteConfig.discountPercent
			// Sale styling applies only in sale mode for users who have not tried the introductory
			// subscription; it adds a discount subtitle, green background, white text and
			// highlight.
			if (YoModel.licenseManager.isSaleMode && !BillingModel.instance.hasUserTriedIntroductorySubscription) {
				item.subtitle = Translator.format("Sale! {0}% off", discountPercent.toString() + "")
				item.setBackgroundColor(0xFF2FA900)
				item.setTextColor(0xFFFFFFFF)
				item.highlighted = true
			}
			items.add(item)
		}

		val notificationText = YoModel.remoteConfig.getString("overflow_notification_text")
		// A missing or empty remote text means no notification row.
		if ("" == notificationText || notificationText == null) {
			return
		}

		val isAd = !(YoModel.remoteConfig.getBoolean("overflow_notification_not_ad"))
		// ads are only shown to free users
		if (isAd && !licenseManager.isFree) return

		// kind 2 marks an ad, 0 a plain notice
		val kind = if (isAd) 2 else 0
		items.add(MenuItem(OPEN_OVERFLOW_NOTIFICATION_ITEM_ID, kind, R.drawable.ic_yowindow_24, Translator.translate(notificationText)))
	}

	/**
	 * Single reset point for the popup: used after item clicks, header buttons, orientation
	 * changes and the window's own dismiss listener; clearing the field lets open() show a new
	 * popup, and the system UI is refreshed afterwards.
	 */
	private fun dismissPopup() {
		popupWindow?.dismiss()
		popupWindow = null
		fragment.updateSystemUi()
	}

	/**
	 * Maps the resolved city id of the main location, with its prefix stripped, to a chat link;
	 * any other id, or no id, gives null.
	 */
	private fun resolveChatUrl(): String? {
		val locationId = LocationId.stripGnOrNull(Host.getInstance().model.locationManager.resolveCityIdOrNull(
			fragment.win.getLocationManager().getMainLocation().mainResolvedId))
		if ("498817" == locationId) {
			return "https://chat.example/join/group-one"
		}
		if ("524901" == locationId) {
			return "https://chat.example/join/group-two"
		}
		if ("703448" == locationId) {
			return "https://chat.example/join/group-three"
		}
		return null
	}

	/**
	 * Position indexes items directly, which holds because the adapter was built on the same list;
	 * the id checks are separate ifs, but ids are distinct so at most one branch runs before the
	 * popup is closed.
	 */
	private fun onItemClicked(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
		val menuItem = items[position]
		// kind 1 is a divider
		if (menuItem.kind == 1) return

		val model = YoModel
		val licenseManager = model.licenseManager

		val itemId = menuItem.id
		val win = fragment.win
		if (itemId == OPEN_RADAR_ITEM_ID) {
			fragment.openRadar()
		}

		if (itemId == STORE_SHOTS_ITEM_ID) {
			win.capture.storeShot()
		}
		if (itemId == VIDEO_CAPTURE_ITEM_ID) {
			// Posted to the window's thread controller; after stop() the field is null and the
			// reset is skipped.
			val scheduler = scheduler
			scheduler?.post {
				win.getLandscapeSelector().reset()
			}
		}

		if (itemId == OPEN_LANDSCAPE_ITEM_ID) {
			val map = HashMap<String, String?>()
			map["name"] = "menu_open_landscape"
			Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
			fragment.landscapeOrganizerController.openLandscape()
		}

		if (itemId == OPEN_WEATHER_SETTINGS_ITEM_ID) {
			fragment.openWeatherSettings()
		}

		if (itemId == OPEN_LOCATION_SEARCH_ITEM_ID) {
			fragment.hideLocationSearch()
		}

		if (itemId == OPEN_SETTINGS_ITEM_ID) {
			fragment.openSettings()
		}

		if (itemId == SHARE_ITEM_ID) {
			shareApp()
		}

		if (itemId == UPDATE_ITEM_ID) {
			updateWeather()
		}

		if (itemId == OPEN_LIVE_WALLPAPER_ITEM_ID) {
			val map = HashMap<String, String?>()
			map["name"] = "menu_open_wallpaper"
			Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
			fragment.openLiveWallpaper()
		}

		if (itemId == RATE_ITEM_ID) {
			val map = HashMap<String, String?>()
			map["name"] = "menu_rate"
			Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
			// The click time is stored before either path, so the rate row can reappear later once
			// that click expires.
			GeneralOptions.setRateClickedGmt(TimeUtil.gmtNow())
			if (YoModel.remoteConfig.getBoolean("five_star_trick")) {
				fragment.fiveStarDialogController.show()
			} else {
				// Returns here, so this path does not reach the dismissPopup call at the end.
				fragment.requestAppReview()
				return
			}
		}

		if (itemId == BUY_ITEM_ID) {
			// In sale mode the sale screen opens; otherwise the shown label, or an empty string
			// when null, is logged before the purchase screen opens.
			if (YoModel.licenseManager.isSaleMode) {
				PurchaseLauncher.showSale(fragment.requireActivity(), false)
			} else {
				run {
					val map = HashMap<String, String?>()
					val label = menuItem.getLabel()
					map["label"] = label ?: ""
					Analytics.logEvent("menu_buy_unlimited_click", map)
					PurchaseLauncher.showPurchase(fragment.requireActivity(), 0)
				}
			}
		}

		if (itemId == OPEN_OVERFLOW_NOTIFICATION_ITEM_ID) {
			val url = YoModel.remoteConfig.getString("overflow_notification_url")
			// Opening the link needs an activity for the VIEW intent; if none exists a short error
			// toast is shown instead.
			if (url != null) {
				val intent = Intent(Intent.ACTION_VIEW)
				intent.data = Uri.parse(url)
				try {
					getMainActivity().startActivity(intent)
				} catch (e: ActivityNotFoundException) {
					Toast.makeText(getMainActivity(), Translator.translate("Error"), Toast.LENGTH_SHORT).show()
				}
			}
		}

		if (itemId == CONTACT_US_ITEM_ID) {
			fragment.openHelp()
		}

		if (itemId == CHAT_US_ITEM_ID) {
			openChat()
		}
		if (itemId == TEST_ITEM_ID) {
			fragment.testController.runTests()
		}
		if (itemId == DEBUG_ITEM_ID) {
			debugMenuController.update()
		}

		dismissPopup()
	}

	private fun shareApp() {
		val map = HashMap<String, String?>()
		map["name"] = "menu_share"
		Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
		fragment.processPendingShare()
	}

	private fun updateWeather() {
		AppLog.debug("OverflowMenuController.onUpdateWeather()")
		val map = HashMap<String, String?>()
		map["name"] = "menu_update_weather"
		Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
		fragment.win.reloadWeather()
	}

	private fun openChat() {
		val url = resolveChatUrl()
		// A null link is reported as a crash rather than opening anything.
		if (url == null) {
			CrashReporter.report(IllegalStateException("chat url is null"))
			return
		}
		Platform.openUrl(url)

	}

	/**
	 * Runs on the window's thread and posts the result to the main thread. The guard is true when
	 * the scheduler is null (null != false) or disposed, so nothing is read after stop(). Clouds
	 * valued partlyCloudy, fair or mostlyCloudy count as cloudy; any other value, such as a clear
	 * sky, sets it false.
	 */
	private fun updateCloudyState() {
		val scheduler = scheduler
		if (scheduler?.isDisposed() != false) return

		val cloudCover = fragment.win.getLocationManager().getMomentModel().weather.sky.clouds.getValue()
		val cloudy: Boolean = "partlyCloudy" == cloudCover || "fair" == cloudCover || "mostlyCloudy" == cloudCover
		AppContext.getMainThreadController().post {
			setCloudy(cloudy)
		}
	}

	/**
	 * The scheduler field is assigned after the task is posted, so the posted task can see it set;
	 * stop() nulls it, which the task treats as disposed.
	 */
	fun start() {
		val win = fragment.win
		debugMenuController = DebugMenuController(win)
		surpriseMenuController = SurpriseMenuController(this)
		val threadController = win.getThreadController()
		threadController.post {
			val scheduler = scheduler
			// was disposed already
			if (scheduler == null || scheduler.isDisposed()) {
				return@post
			}
			updateCloudyState()
			onChangeRegistered = true
			win.getLocationManager().getMomentModel().onChange.add(weatherListener)
		}
		scheduler = threadController
	}

	/**
	 * Safe to call before the posted start task has run: the flag keeps the remove from running
	 * unmatched, and nulling the scheduler makes the pending task return early.
	 */
	fun stop() {
		fragment.mainActivity.onConfigurationChange.remove(configListener)

		if (onChangeRegistered) {
			onChangeRegistered = false
			fragment.win.getLocationManager().getMomentModel().onChange.remove(weatherListener)
		}

		scheduler = null
	}

	fun getMainActivity(): MainActivity {
		return fragment.mainActivity
	}

	/**
	 * Header buttons close the popup before acting; other view ids are ignored.
	 */
	override fun onClick(v: View) {
		if (v.id == R.id.refresh) {
			dismissPopup()
			updateWeather()
			return
		}
		if (v.id == R.id.alarm) {
			dismissPopup()
			openAlarmSettings()
			return
		}
		if (v.id == R.id.surprise) {
			dismissPopup()
			surpriseMenuController.showMenu()
			return
		}
	}

	fun getFragment(): MainFragment {
		return fragment
	}

	fun isCloudy(): Boolean {
		return cloudy
	}

	/**
	 * The Amelie surprise plays with the clouds, so it is offered only while the sky is cloudy.
	 */
	fun isAmelieEnabled(): Boolean {
		return isCloudy()
	}

	fun openAlarmSettings() {
		AppLog.debug("OverflowMenuController.onAlarmSettings()")
		app.host.StartAlarmListAction(fragment.win).invoke()
	}

	/**
	 * Builds the items, inflates the layout, wires the header buttons and list, sizes the list to
	 * its widest row plus five percent (a widest row of 400 px gives 420), then shows the popup at
	 * the top corner, left for right-to-left languages and right otherwise. If showing throws, the
	 * error is logged and the popup is neither stored nor reported to the monitor.
	 */
	fun open() {
		AppLog.debug("OverflowMenuController.open()")
		// Items are rebuilt only when no popup is open, so the open adapter's list stays as is.
		if (popupWindow != null) {
			AppLog.warn("Popup menu is already open")
			return
		}
		buildItems()
		RsSystemContext.get().dispatcher.flush()
		val layoutInflater = fragment.layoutInflater
		val layout = layoutInflater.inflate(R.layout.overflow_menu_layout, null)

		layout.findViewById<View>(R.id.refresh).setOnClickListener(this)
		layout.findViewById<View>(R.id.alarm).setOnClickListener(this)
		layout.findViewById<View>(R.id.surprise).setOnClickListener(this)

		val listView = layout.findViewById<ListView>(R.id.overflow_menu_list)
		val adapter = OverflowMenuAdapter(getMainActivity(), items)
		listView.adapter = adapter
		listView.onItemClickListener = itemClickListener
		val width = measureContentWidth(fragment.requireActivity(), adapter)
		listView.layoutParams.width = (width * 1.05f).toInt()
		val popupWindow = PopupWindow(fragment.activity)
		popupWindow.contentView = layout
		popupWindow.width = 500
		popupWindow.height = 500
		popupWindow.isFocusable = true
		popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
		popupWindow.isOutsideTouchable = true
		PopupCompat.setElevation(popupWindow, 8f)
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		popupWindow.setOnDismissListener { dismissPopup() }

		val view: View = fragment.requireActivity().findViewById(R.id.main_content)
		// A 4-unit inset from the top and side, scaled by the UI scale; with scale 2.5 it becomes
		// 10 px.
		val padding = (4 * fragment.win.glView.getStage().uiManager.getScale()).toInt()
		popupWindow.animationStyle = R.style.PopupAnimation
		try {
			popupWindow.showAtLocation(
				view, Gravity.TOP or
					(if (Translator.isRtl) Gravity.LEFT else Gravity.RIGHT), padding, padding
			)
		} catch (e: Exception) {
			AppLog.error(e)
			return
		}

		// Stored only when shown, so a later open warns and returns until dismissPopup runs.
		this.popupWindow = popupWindow
		PopupMonitor.instance.onMenuOpened()
	}

	fun setCloudy(cloudy: Boolean) {
		this.cloudy = cloudy
	}

	companion object {
		private const val OPEN_SETTINGS_ITEM_ID = 1
		private const val SHARE_ITEM_ID = 2
		private const val UPDATE_ITEM_ID = 4
		private const val OPEN_LIVE_WALLPAPER_ITEM_ID = 5
		private const val RATE_ITEM_ID = 10
		private const val CONTACT_US_ITEM_ID = 11
		private const val OPEN_RADAR_ITEM_ID = 12
		private const val STORE_SHOTS_ITEM_ID = 14
		private const val VIDEO_CAPTURE_ITEM_ID = 15
		private const val OPEN_OVERFLOW_NOTIFICATION_ITEM_ID = 16
		private const val OPEN_LANDSCAPE_ITEM_ID = 17
		private const val BUY_ITEM_ID = 18
		private const val OPEN_WEATHER_SETTINGS_ITEM_ID = 20
		private const val OPEN_LOCATION_SEARCH_ITEM_ID = 21
		private const val CHAT_US_ITEM_ID = 22
		private const val TEST_ITEM_ID = 101
		private const val DEBUG_ITEM_ID = 102

		/**
		 * We need this in some cases to measure menu width in advance.
		 */
		fun measureContentWidth(context: Context, adapter: Adapter): Int {
			var result = 0
			val v = FrameLayout(context)
			var itemView: View? = null
			val length = adapter.count
			for (i in 0 until length) {
				itemView = adapter.getView(i, itemView, v)
				itemView.measure(0, 0)
				val w = itemView.measuredWidth
				if (w > result) result = w
			}
			return result
		}
	}
}
