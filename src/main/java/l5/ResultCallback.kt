package l5

import android.content.Intent

/**
 * Receives the result intent of a screen opened for one.
 */
abstract class ResultCallback {
    abstract fun onResult(intent: Intent)
}
