package app.home

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventStream

/**
 * Starts activities for a result and dispatches each result on [onResult]; the fragment that
 * started one hands its results to [onActivityResult].
 */
class ActivityResultController {
    val onResult = EventStream<ResultEvent>()

    fun launch(fragment: Fragment, intent: Intent) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Dispatches a result of an activity started by [launch]; others are not this controller's.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // False lets the fragment hand the result to its other handlers.
        if (requestCode != REQUEST_CODE) return false
        // args[0] is whether the result was RESULT_OK, args[1] the returned intent, possibly null.
        onResult.dispatch(ResultEvent(resultCode == Activity.RESULT_OK, data))
        return true
    }

    /**
     * A result: args are whether the activity ended well (Boolean) and the intent it returned.
     */
    class ResultEvent(vararg val args: Any?) : Event("result")

    private companion object {
        /**
         * Must differ from the other request codes of the same fragment, e.g. the organizer's 10.
         */
        const val REQUEST_CODE = 7301
    }
}
