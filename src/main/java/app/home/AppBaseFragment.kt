package app.home

import androidx.fragment.app.Fragment

/**
 * Base of the app's main-screen fragments.
 */
abstract class AppBaseFragment : Fragment() {
    companion object {
        /**
         * Debug checks of the main screen; the start turns them on outside test runs.
         */
        @JvmField
        var DEBUG = false
    }
}
