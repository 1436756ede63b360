/*
 * List preference whose positive button text is always null, so its choice dialog has no OK button
 * and tapping an entry selects it.
 */
package yo.host.ui.options;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context) {
        super(context);
        setPositiveButtonText(null);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getPositiveButtonText() {
        return null;
    }
}
