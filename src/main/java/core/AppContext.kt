package core

import android.content.Context
import app.system.RsSystemContext
import rs.lib.mp.thread.ThreadController

/**
 * The app's Android context, from the system context that the start initializes.
 */
object AppContext {
    @JvmStatic
    fun getContext(): Context = RsSystemContext.get().context

    @JvmStatic
    fun getApplicationContext(): Context = getContext().applicationContext

    @JvmStatic
    fun getMainThreadController(): ThreadController = ThreadHub.getMainThread()

    /**
     * The same as [getContext], in property form.
     */
    val context: Context
        /**
         * The JvmName gives Java callers requireContext(), since a getContext() getter would clash
         * with the function above.
         */
        @JvmName("requireContext")
        get() = getContext()
}
