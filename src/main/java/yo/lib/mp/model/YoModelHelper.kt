/*
 * Builds one OkHttpClient with request logging and fixed timeouts, then registers it through
 * HttpClients and hands it to HttpSetup. The logging levels come from AppFlags at the moment the
 * client is built, so flags changed later do not affect this client.
 */
package yo.lib.mp.model

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import core.AppContext
import core.AppFlags
import core.CrashReporter
import core.Log
import http.HttpClients
import http.Timeouts
import java.util.concurrent.TimeUnit
import network.HttpSetup
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object YoModelHelper {

	private fun buildOkHttpClient(): OkHttpClient {
		// On API level 21 and below, a missing INTERNET permission is reported to the crash
		// reporter, but the client is still built.
		if (Build.VERSION.SDK_INT <= 21) {
			val context: Context =
				AppContext.getContext()
			if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
				CrashReporter.report(IllegalStateException("Internet permission missing"))
			}
		}

		val builder: OkHttpClient.Builder =
			OkHttpClient.Builder()

		val commonLoggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor { message ->  Log.i("OkHttp", message) }
        // BODY when network body logging is on, HEADERS for beta builds, otherwise NONE.
        commonLoggingInterceptor.setLevel(if (AppFlags.logNetworkBody) HttpLoggingInterceptor.Level.BODY else if (AppFlags.isBeta) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE)

		// Once body logging is enabled, requests to the two hosts below are logged with headers
		// only; every other request uses the common interceptor.
		builder.addInterceptor(object : Interceptor {
			var isEnabled: Boolean = AppFlags.logNetworkBody
			private val headersInterceptor = HttpLoggingInterceptor().apply {
				setLevel(HttpLoggingInterceptor.Level.HEADERS)
			}

			override fun intercept(chain: Interceptor.Chain): Response {
				if (isEnabled) {
					val url = chain.request().url.toString()
					// these hosts only get their headers logged
					if (url.startsWith("https://ml.skyweather.example/") || url.startsWith("https://commento.skyweather.example/api")) {
						return headersInterceptor.intercept(chain)
					}
				}
				return commonLoggingInterceptor.intercept(chain)
			}
		})
		val unit = TimeUnit.MILLISECONDS
		// All three timeouts come from Timeouts and are read as milliseconds.
		builder.connectTimeout(Timeouts.connectTimeout, unit).readTimeout(Timeouts.readTimeout, unit).writeTimeout(Timeouts.writeTimeout, unit)
		return builder.build()
	}

	fun initNetworking() {
		val client = buildOkHttpClient()
		HttpClients.set(client)
		// Passes whatever HttpClients returns, which is the client that was just set.
		HttpSetup.init(AppContext.getApplicationContext(), HttpClients.get())
	}
}
