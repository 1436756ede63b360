package app.tv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import java.util.Objects;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * The provider settings of the current weather or the forecast (the intent's action) of the
 * location its "locationId" extra names, which a location's weather settings start for a result:
 * the provider step of that weather, shown once the app's model is loaded. It finishes when the
 * step closes, with RESULT_OK when the step has stored another provider.
 */
public class ProviderSettingsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The step is not restored: in a new process it would read the model before it is loaded.
        super.onCreate(null);
        // Any other action, or none, opens the forecast provider.
        boolean current = "yo.lib.mp.ui.ACTION_CURRENT_WEATHER_SETTINGS".equals(getIntent().getAction());
        String requestId = current ? "current" : "forecast";
        // Read before the step opens, so a change made in the step shows as a difference.
        String initialProviderId = WeatherManager.getProviderId(requestId);
        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(() -> {
            // Fires on each change; only an empty back stack, with the provider step popped, ends
            // the activity.
            if (manager.getBackStackEntryCount() > 0) return;
            boolean changed = !Objects.equals(initialProviderId, WeatherManager.getProviderId(requestId));
            setResult(changed ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
        // add() puts the step on the back stack, so closing it empties the stack and finishes the
        // activity.
        YoModel.buildAsyncAccess().enqueue(() -> GuidedStepSupportFragment.add(manager,
                current ? new WeatherProviderFragment() : new ForecastProviderFragment(), android.R.id.content));
    }
}
