package y9

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * A preference screen of the options: [doCreatePreferences] fills it, and it hears the clicks
 * and changes of the preferences it is set on as listener.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // rootKey is not passed on: each screen fills its whole hierarchy.
        doCreatePreferences(savedInstanceState)
    }

    protected abstract fun doCreatePreferences(savedInstanceState: Bundle?)

    /**
     * Returning true accepts every new value, so the preference keeps it.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = true

    /**
     * Returning false leaves the click to the preference's own handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean = false
}
