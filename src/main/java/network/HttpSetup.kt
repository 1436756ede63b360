package network

import android.content.Context
import http.Http
import okhttp3.OkHttpClient

object HttpSetup {
    /**
     * Hands the app's client to its request tasks.
     */
    fun init(context: Context, client: OkHttpClient) {
        // Every request task then goes through this client's wrapper.
        Http.client = Http.Client(client)
    }
}
