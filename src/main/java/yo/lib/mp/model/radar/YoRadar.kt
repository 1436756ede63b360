/*
 * Keeps the radar token and capabilities in memory and lets only one CapabilitiesLoadTask run at a
 * time to refresh them. load reads user and password from remote config through parseConfigString.
 * The task's finish handler copies whatever the result holds back into this object. The token and
 * the capabilities both expire by time: the token after its expiresIn seconds, the capabilities
 * after a remote-config timeout given in minutes.
 */
package yo.lib.mp.model.radar

import core.Log
import core.ThreadHub
import threading.ThreadAssert
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import http.StringCodec
import kotlin.experimental.xor

class YoRadar {
    var authenticationData: AuthenticationData? = null

    /**
     * Reads return null once capabilitiesExpiredTimeoutMs has passed since the stored timestamp.
     * Access is checked by ThreadAssert.
     */
    var capabilities: Capabilities? = null
        get() {
            ThreadAssert.check()
            val capabilities = field
            return if (capabilities != null && ThreadHub.currentTimeMs() - capabilities.timestamp < capabilitiesExpiredTimeoutMs) {
                capabilities
            } else null
        }
        private set(value) {
            ThreadAssert.check()
            Log.i(LOG_TAG, "capabilities updated")
            field = value
        }

    private var _loadTask: CapabilitiesLoadTask? = null

    val isLoading: Boolean
        get() {
        return _loadTask != null
    }

    /**
     * Only non-null parts overwrite the stored values, so a failed capabilities step keeps the
     * older capabilities and a reused token is stored again unchanged.
     */
    private fun handleLoadTaskFinished(task: CapabilitiesLoadTask) {
        val result = task.getResult() ?: return
        val authData = result.authenticationData
        if (authData != null) {
            authenticationData = authData
        }
        val caps = result.capabilities
        if (caps != null) {
            capabilities = caps
        }
    }

    /**
     * The config value is in minutes, so 30 gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    val capabilitiesExpiredTimeoutMs: Long
        get() = YoModel.remoteConfig.getLong("radar_capabilities_expired_timeout_min") * 60 * 1000

    /**
     * The radar service: the debug server when one is set, otherwise the remote config's.
     */
    val baseUrl: String
        get() = DebugOptions.mapServerUrl ?: YoModel.remoteConfig.getString("foreca_radar_base_url") ?: ""

    fun load(): CapabilitiesLoadTask {
        var existing = _loadTask
        // A load that is already running is returned rather than started a second time.
        if (existing != null) {
            return existing
        }

        val user = parseConfigString(YoModel.remoteConfig.getString("network_id_new") ?: "") ?: ""
        val password = parseConfigString(YoModel.remoteConfig.getString("content_provider_id_new") ?: "") ?: ""
        val task = CapabilitiesLoadTask(baseUrl, user, password)
        _loadTask = task
        task.onFinishSignal.addOnce {
            // Cleared first, so any later load() call starts a new task.
            _loadTask = null
            handleLoadTaskFinished(task)
        }
        task.start()
        return task
    }

    val isAuthenticationDatValid: Boolean
        get() {
            val data = authenticationData
            // For example, expiresIn 3600 keeps the token valid for 3,600,000 ms after timestamp.
            return data != null && ThreadHub.currentTimeMs() - data.timestamp < data.expiresIn * 1000L
        }

    companion object {
        const val LOG_TAG = "YoRadar"


        private fun xorBytes(bytes: ByteArray) {
            val n = bytes.size
            for (i in 0..< n) {
                // the xor result is not stored, the bytes stay unchanged
                bytes[i] xor "Add your photo to YoWindow"[i % "Add your photo to YoWindow".length].code.toByte()
            }
        }

        /**
         * Returns null when the decoder yields null or any step throws, and load turns that null
         * into an empty string.
         */
        fun parseConfigString(input: String): String? {
            try {
                val bytes = StringCodec.decoder.decode(input)
                if (bytes == null) {
                    return null
                }
                xorBytes(bytes)
                return String(bytes, Charsets.UTF_8)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
