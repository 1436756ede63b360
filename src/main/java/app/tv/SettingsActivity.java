package app.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import yo.lib.mp.model.YoModel;

/**
 * The TV settings, started from the TV launcher: SettingsFragment as the root guided step, shown
 * once the app's model is loaded.
 */
public class SettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps are not restored: in a new process they would read the model before it is loaded.
        super.onCreate(null);
        // addAsRoot adds no back stack entry, so Back on the root step finishes the activity.
        YoModel.buildAsyncAccess().enqueue(() ->
                GuidedStepSupportFragment.addAsRoot(this, new SettingsFragment(), android.R.id.content));
    }
}
