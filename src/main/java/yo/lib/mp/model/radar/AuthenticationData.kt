/*
 * Holds a bearer-token response. parseJson builds it from JSON and returns null when token_type or
 * access_token is absent. CapabilitiesLoadTask then fills in timestamp and authHeaderValue.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class AuthenticationData {
    @JvmField var timestamp: Long = 0L
    var tokenType: String? = null
    /**
     * Seconds. YoRadar multiplies this by 1000 and compares it against timestamp, so the default
     * of 0 means the data is never valid.
     */
    @JvmField var expiresIn = 0
    @JvmField var accessToken: String? = null
    @JvmField var authHeaderValue: String? = null

    companion object {
        fun parseJson(json: JsonElement): AuthenticationData? {
            val tokenType = JsonUtil.getString(json, "token_type")
            if (tokenType == null) {
               return null
            }
            val expiresIn = JsonUtil.getInt(json, "expires_in", 0)
            val accessToken = JsonUtil.getString(json, "access_token")
            if (accessToken == null) {
               return null
            }
            val result = AuthenticationData()
            result.tokenType = tokenType
            result.expiresIn = expiresIn
            result.accessToken = accessToken
            return result
        }
    }
}
