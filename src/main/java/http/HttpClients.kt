package http

import okhttp3.OkHttpClient

/**
 * The app's one OkHttp client, shared by its requests.
 */
object HttpClients {
    /**
     * Null until set() or the first get(), which then keeps that plain client.
     */
    private var client: OkHttpClient? = null

    fun set(client: OkHttpClient) {
        this.client = client
    }

    /**
     * The client set at the start; a plain one before that.
     */
    fun get(): OkHttpClient = client ?: OkHttpClient().also { client = it }
}
