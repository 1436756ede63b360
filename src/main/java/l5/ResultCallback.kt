package l5

import android.content.Intent

/**
 * Receives what a screen started for a result returned: its result intent, an empty one when it
 * returned none.
 */
abstract class ResultCallback {
    /**
     * Takes a non-null Intent; an empty one stands for no result.
     */
    abstract fun onResult(intent: Intent)
}
