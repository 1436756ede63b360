package http

/**
 * Timeouts of the app's HTTP client, in milliseconds.
 */
object Timeouts {
    /**
     * 15 s to connect; reading and writing each get 30 s.
     */
    const val connectTimeout = 15_000L
    const val readTimeout = 30_000L
    const val writeTimeout = 30_000L
}
