package app.home

import android.content.Context
import android.content.Intent
import yo.activity.MainActivity

/**
 * Intents that open the app's main screen.
 */
object HomeIntents {
    @JvmStatic
    fun create(context: Context): Intent = Intent(context, MainActivity::class.java)
}
