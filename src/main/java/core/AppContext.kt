package core

import android.content.Context
import app.system.RsSystemContext

/**
 * The app's Android context, from the system context that the start initializes.
 */
object AppContext {
    @JvmStatic
    fun getContext(): Context = RsSystemContext.get().context

    @JvmStatic
    fun getApplicationContext(): Context = getContext().applicationContext

    /**
     * The same as [getContext], in property form.
     */
    val context: Context
        @JvmName("requireContext")
        get() = getContext()
}
