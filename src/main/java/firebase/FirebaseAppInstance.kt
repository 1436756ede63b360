package firebase

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * The app's Firebase instance, for the Firebase services of debug builds.
 */
object FirebaseAppInstance {
    @JvmStatic
    fun init(context: Context) {
        // Must run before the Firebase services are first used.
        FirebaseApp.initializeApp(context)
    }
}
