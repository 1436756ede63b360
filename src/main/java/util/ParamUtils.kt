package util

object ParamUtils {
    /**
     * A copy of [params] for a URL's query, in their order (so URLs built from it are the same each
     * time): a key without a value gets an empty one.
     */
    fun copy(params: Map<String, String?>): LinkedHashMap<String, String> {
        // Keeps the insertion order of params; a null value becomes an empty string, so the result
        // holds no nulls.
        val result = LinkedHashMap<String, String>()
        for ((key, value) in params) {
            result[key] = value ?: ""
        }
        return result
    }
}
