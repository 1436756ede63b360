/*
 * Selects the forecast provider for the location named by the activity's "locationId" extra. It
 * lists the providers that ForecastProviders returns, chosen by whether that location is in the
 * USA. Each row's id is its list index, so a click maps back into providers. onStop writes the
 * choice to WeatherManager and saves the location holder when it changed.
 */
package app.tv;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import providers.ForecastProviders;
import providers.LocationHolder;
import providers.WeatherProvider;

import java.util.List;

import x6.Localizer;

import yo.app.R;
import yo.lib.mp.model.weather.WeatherManager;

/**
 * Forecast service (provider) selector for TV.
 *
 */
public class ForecastProviderFragment extends BaseGuidedStepFragment {
/**
 * Stored id at open time, compared in onStop to decide whether to persist.
 */
private String initialProviderId;
/**
 * Holds null when the "default" or empty-id row is clicked.
 */
private String selectedProviderId;
private List<WeatherProvider> providers;
private LocationHolder locationHolder;

@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    locationHolder = new LocationHolder();
    // Loads the location whose id the launching activity passed as the "locationId" extra.
    locationHolder.load(requireActivity().getIntent().getStringExtra("locationId"));
    List<WeatherProvider> forecastServices = ForecastProviders.forLocation(locationHolder.getInfo().isUsa());
    String providerId = WeatherManager.getProviderId("forecast");
    // A missing stored id is treated as "default" so it can match the default row.
    if (providerId == null) providerId = "default";
    initialProviderId = selectedProviderId = providerId;

    for (int i = 0; i < forecastServices.size(); i++) {
        WeatherProvider provider = forecastServices.get(i);
        String title = provider.name;
        // A missing description becomes an empty string rather than null.
        String description = provider.description == null ? "" : provider.description.toString();
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(i)
                .title(title)
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .description(description)
                .build();
        // If no entry matches, the initial and selected ids keep the stored one.
        if (provider.id.equals(providerId)) {
            initialProviderId = providerId;
            selectedProviderId = providerId;
            action.setChecked(true);
        }
        actions.add(action);
    }
    // Kept so that click ids, which are list indexes, can be mapped back to provider ids.
    this.providers = forecastServices;
}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String title = Localizer.get("Weather forecast");
    String breadcrumb = getString(R.string.app_name);
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
    return new GuidanceStylist.Guidance(title, null, breadcrumb, icon);
}

@Override
public boolean isActionsEnabled() {
    return false;
}

@Override
public void onStop() {
    // When navigation is not allowed, nothing is saved and only the base stop runs.
    if (!canNavigate()) {
        super.onStop();
        return;
    }
    if (initialProviderId != selectedProviderId) {
        // A null selection, from the default row, is stored as "default".
        String providerId = selectedProviderId == null ? "default" : selectedProviderId;
        WeatherManager.setProviderId("forecast", providerId);
        locationHolder.save();
    }
    super.onStop();
}

@Override
public void onGuidedActionClicked(GuidedAction action) {
    int i = (int)action.getId();
    String id = providers.get(i).id;
    // Default and empty ids are kept as null; onStop turns null back into "default" when saving.
    selectedProviderId = ("default".equals(id) || "".equals(id)) ? null : id;
    super.onGuidedActionClicked(action);
}
}
