package util

import n6.ParamMap

object ParamUtils {
    /**
     * A copy of [params] for a URL's query: a key without a value gets an empty one.
     */
    fun copy(params: Map<String, String?>): ParamMap<String, String> {
        val result = ParamMap<String, String>()
        for ((key, value) in params) {
            result[key] = value ?: ""
        }
        return result
    }
}
