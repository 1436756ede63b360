/*
 * Loads capabilities in two steps as a composite task. doInit either reuses the cached token from
 * YoModel.radar or posts an auth request. Once a token is known, capabilities are fetched unless a
 * cached copy is still fresh. Each HTTP step is added as a child task whose finish handler parses
 * the response and fills result. result starts with only authentication data and gains
 * capabilities later, so the capabilities request must come after result is set. A failed or
 * unparsable response leaves result as it stands.
 */
package yo.lib.mp.model.radar

import http.HttpTask
import http.Http
import core.Log
import core.ThreadHub
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.YoModel

/**
 * Load radar and precip capabilities with authentication.
 */
class CapabilitiesLoadTask(private val baseUrl: String, private val user: String, private val password: String): CompositeTask() {
    private var result: CapabilitiesLoadTaskResult? = null

    fun getResult(): CapabilitiesLoadTaskResult? {
        return result
    }

    private fun handleAuthTaskFinish(task: HttpTask) {
        Log.i(YoRadar.LOG_TAG, "handleAuthTaskFinish error=${task.error}, response empty=${task.response?.isEmpty() != false}")
        if (!(task.error == null)) {
           return
        }
        val response = task.response
        if (response == null || response.isEmpty()) {
            return
        }
        val je = JsonUtil.parse(response)
        val authData: AuthenticationData? = AuthenticationData.parseJson(je)
        // This covers both a null parse result and an empty token, and the !! below relies on it.
        if (authData?.accessToken.isNullOrEmpty()) {
            Log.i(YoRadar.LOG_TAG, "auth token missing")
            return
        }
        authData!!.timestamp = ThreadHub.currentTimeMs()
        // Built here so requestCapabilities can send it as the Authorization header.
        authData.authHeaderValue = "Bearer ${authData.accessToken}"
        result = CapabilitiesLoadTaskResult(authenticationData = authData, capabilities = null)
        requestCapabilitiesIfNeeded()
    }

    private fun requestCapabilitiesIfNeeded() {
        val capabilities = YoModel.radar.capabilities
        // Uses the same expiry rule as YoRadar. With a 30 minute timeout, capabilities stamped 29
        // minutes ago are reused and no request is made.
        if (capabilities != null && ThreadHub.currentTimeMs() - capabilities.timestamp < YoModel.radar.capabilitiesExpiredTimeoutMs) {
            Log.i(YoRadar.LOG_TAG, "using cached capabilities ...")
            result = CapabilitiesLoadTaskResult(
                authenticationData = result?.authenticationData,
                capabilities = YoModel.radar.capabilities
            )
            return
        }

        requestCapabilities()
    }

    private fun handleCapsTaskFinish(task: HttpTask) {
        Log.i(YoRadar.LOG_TAG, "handleCapsTaskFinish error=${task.error}, response empty=${task.text?.isEmpty() != false}")
        if (!(task.error == null)) {
           return
        }
        val response = task.text
        if (response == null || response.isEmpty()) {
            Log.i(YoRadar.LOG_TAG, "handleCapsTaskFinish response null or empty")
            return
        }
        val je = JsonUtil.parse(response)
        val capsData: CapabilitiesData? = CapabilitiesData.parseJson(je)
        if (capsData == null) {
            Log.i(YoRadar.LOG_TAG, "handleCapsTaskFinish invalid json")
            return
        }
        // result is non-null here because requestCapabilities runs only after result has been set.
        result?.capabilities = Capabilities(capabilitiesData = capsData, timestamp = ThreadHub.currentTimeMs())
    }

    private fun requestAuthToken() {
        Log.i(YoRadar.LOG_TAG, "requestAuthToken")
        val url = RadarServer.buildAuthUrl(baseUrl, user, password)
        val task = Http.client.post(url, "")
        task.onFinishSignal.add {
            handleAuthTaskFinish(task)
        }
        add(task)
    }

    private fun requestCapabilities() {
        Log.i(YoRadar.LOG_TAG, "requestCapabilities")
        val url = RadarServer.buildCapabilitiesUrl(baseUrl)
        val task = Http.client.get(url)
        // checkNotNull throws IllegalStateException if the token has no header value.
        task.headers = mapOf(RadarServer.authorizationHeader to checkNotNull(result?.authenticationData?.authHeaderValue))
        task.onFinishSignal.addOnce {
            handleCapsTaskFinish(task)
        }
        add(task)
    }

    override fun doInit() {
        // A reused token skips the auth request, and the capabilities step sends its cached header
        // value.
        if (YoModel.radar.isAuthenticationDatValid) {
            Log.i(YoRadar.LOG_TAG, "using cached token ...")
            result = CapabilitiesLoadTaskResult(authenticationData = YoModel.radar.authenticationData, capabilities = null)
            requestCapabilitiesIfNeeded()
        } else {
            requestAuthToken()
        }
    }
}
