/*
 * Reads the intent that launched the activity and fills public fields that callers read after
 * parseIntent returns. It takes a location id from the "locationId" extra, or from JSON data, or
 * from an http weather URL. For other view data it decides whether the URI names a file to open.
 * It turns notification launches for the home location into "#home", parses date and time extras,
 * and flags a plain launch.
 */
package app.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.content.ContentUriParser
import core.Analytics
import rs.lib.mp.json.JsonUtil
import app.system.Logger
import app.system.RsSystemContext
import time.TimeUtil
import host.Host
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.file.IntentDataFilter
import yo.activity.YoActivityInputException
import yo.lib.mp.model.location.LocationId
import java.util.regex.Pattern

class IntentLocationParser {
  private val context: Context = RsSystemContext.get().context
  @JvmField
  var locationId: String? = null
  @JvmField
  var isInitialLaunch = false
  var dataUri: Uri? = null
  @JvmField
  var date: Long = 0
  @JvmField
  var time: Long = 0

  @Throws(YoActivityInputException::class)
  fun parseIntent(intent: Intent) {
    val action = intent.action
    var dataString = intent.dataString
    val locationId = intent.getStringExtra("locationId")
    this.locationId = locationId

    // An extra id must contain "#" or "gn:". For example "#home" and "gn:123" pass, while "123"
    // makes check throw IllegalStateException.
    val corruptedLocationId = (locationId != null && !locationId.contains("#") && !locationId.contains("gn:"))
    check(!corruptedLocationId) { "gn missing, id=$locationId" }

    if (action == Intent.ACTION_VIEW && dataString != null && dataString != "error") {
      var jsonObject: JSONObject? = null
      // Data is only tried as JSON when no extra id was given, so jsonObject stays null whenever
      // the extra is present.
      if (this.locationId == null) {
        try {
          jsonObject = JSONObject(dataString)
          this.locationId = JsonUtil.getStringOrNull(jsonObject, "geoname_id")
          this.locationId?.let {
            // A "geoname_id" value without "gn:" is passed through LocationId.normalizeIdOrNull,
            // and its result replaces it.
            if (!it.contains("gn:")) this.locationId = LocationId.normalizeIdOrNull(it)
          }
        } catch (ignore: JSONException) {
          jsonObject = null
        }
        if (this.locationId == null && dataString.indexOf("http://") != -1) {
          var uri = Uri.parse(dataString)
          if (WEATHER_URL_PATTERN.matcher(dataString).matches()) {
            this.locationId = uri.getQueryParameter("location_id")
            this.locationId?.let {
              check(it.contains("gn:")) { "gn missing, id=$it" }
            }
          }
        }
      }

      // Data that parsed as JSON is never treated as a file.
      if (jsonObject == null) {
        // Web links are not opened as files
        if (dataString?.indexOf("http://") == 0 || dataString?.indexOf("https://") == 0 || IntentDataFilter.isHandled(dataString)) {
          dataString = null
        }


        if (dataString != null) {
          Logger.logFormat("YoActivityInput", "parse: view %s", dataString)
          val data = intent.data ?: throw IllegalStateException("Required value was null.")
          val scheme = data.scheme
          // A file scheme is accepted as is. A content scheme goes through the checks below.
          if (scheme?.contains("file") == true) {
            dataUri = data
          }
          if (scheme?.contains("content") == true) {
            val dataUriString = data.toString()
            val fileName = ContentUriParser.parse(dataUriString)
            val lastSegment = data.lastPathSegment
            // A last path segment ending in ".yla" is accepted without consulting
            // ContentUriParser. An unparseable URI clears dataUri and throws
            // YoActivityInputException. A parsed name that is neither valid nor readable leaves
            // dataUri unchanged.
            if (lastSegment?.endsWith(".yla") == true) {
              this.dataUri = data
            } else if (fileName==null) {
              this.dataUri = null
              throw YoActivityInputException("Can not open uri")
            } else {
              if (fileName != null && (fileName.isValid() || fileName.isReadable())) {
                this.dataUri = data
              }
            }
          }
        }
      }
    }

    // Each category present logs its own event, so both are logged if both are set.
    if (intent.hasCategory("rain_notification") || intent.hasCategory("temperature_leap_notification")) {
      if (intent.hasCategory("rain_notification")) {
        Analytics.logEvent("morning_rain_notification_app_opened", null)
      }
      if (intent.hasCategory("temperature_leap_notification")) {
        Analytics.logEvent("temperature_leap_notification_app_opened", null)
      }
      this.locationId?.let {
        // An id equal to the resolved home id is rewritten to "#home", which the plain-launch test
        // below also accepts.
        val homeId = Host.getInstance().getModel().locationManager.resolveHomeId()
        if (it == homeId) {
          this.locationId = "#home"
        }
      }
    }
    date = TimeUtil.parseDate(intent.getStringExtra("date"))
    time = TimeUtil.parseTime(intent.getStringExtra("time"))

    // A plain launch: no specific location, moment, file or origin requested
    var flag = false
    // Only a null or MAIN action can count as a plain launch; any other action leaves the flag
    // false. For example, MAIN with "#home", unset date and time, no dataUri and no "origin" extra
    // gives true.
    if (action == null || Intent.ACTION_MAIN == action) {
      flag = (this.locationId == null || "#home" == this.locationId)
          && TimeUtil.isUnset(time)
          && TimeUtil.isUnset(date)
          && this.dataUri == null
          && intent.getStringExtra("origin") == null
    }

    isInitialLaunch = flag
  }

  companion object {
    private val WEATHER_URL_PATTERN = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE)
  }
}
