/*
 * Shows two rows, current weather and forecast, and each row opens its own provider picker and
 * names the provider now in use. Descriptions start empty, are filled in onStart, and are
 * refreshed each time WeatherManager.onChange fires while the fragment is started. The listener is
 * added in onStart and removed in onStop, and both steps run only when canNavigate() returns true.
 */
package app.tv;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import x6.Translator;

import text.TextUtil;

import yo.app.R;
import yo.lib.mp.model.weather.WeatherManager;

public class WeatherSettingsFragment extends BaseGuidedStepFragment {

    /**
     * Kept in a field so that onStop removes the same listener instance that onStart added.
     */
    private final EventListener<Event> weatherChangeListener = (e) -> onWeatherChanged(e);

    /**
     * Static, so it needs no fragment instance; a null id is labelled with the translated
     * "Default" text.
     */
    public static String getProviderLabel(String name) {
        if (TextUtil.equal(name, null)) {
            return Translator.translate("Default");
        }
        return WeatherManager.getProviderName(name);
    }

    private void onWeatherChanged(Event event) {
        updateProviderNames();
    }

    private void openCurrentSettings() {
        // Pushes the picker as a new guided step on the parent fragment manager, which stops this
        // fragment. Coming back starts it again, and onStart then refreshes the descriptions.
        GuidedStepSupportFragment.add(
                getParentFragmentManager(),
                new WeatherProviderFragment()
        );
    }

    private void openForecastSettings() {
        GuidedStepSupportFragment.add(
                getParentFragmentManager(),
                new ForecastProviderFragment()
        );
    }

    private void updateProviderNames() {
        List<GuidedAction> actions = getActions();
        for (int i = 0; i < actions.size(); i++) {

            GuidedAction action = actions.get(i);
            String id;
            // Rows are matched by id, not by position. Id 1 reads the provider for "current", id 2
            // the one for "forecast", and any other row is left unchanged.
            if (action.getId() == 1) {
                id = WeatherManager.resolveProviderId("current");
            } else if (action.getId() == 2) {
                id = WeatherManager.resolveProviderId("forecast");
            } else {
                continue;
            }
            action.setDescription(getProviderLabel(id));
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int id = (int) action.getId();
        switch (id) {
            case 1:
                openCurrentSettings();
                break;
            case 2:
                openForecastSettings();
                break;
            default:
                super.onGuidedActionClicked(action);
                break;
        }
    }
    /**
     * Adds rows 1 and 2 with empty descriptions, which onStart fills with provider names.
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Weather
        actions.add((new GuidedAction.Builder(getActivity()))
                .id(1)
                .title(Translator.translate("Current weather"))
                .description("")
                .build());

        actions.add((new GuidedAction.Builder(getActivity()))
                .id(2)
                .title(Translator.translate("Weather forecast"))
                .description("")
                .build());
    }
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = Translator.translate("Weather");
        return new GuidanceStylist.Guidance(
                title,
                null,
                getString(R.string.app_name),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp));
    }

    @Override
    public boolean isActionsEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips both the refresh and the listener registration when navigation is not allowed;
        // onStop checks the same condition before removing the listener.
        if (!canNavigate()) return;

        updateProviderNames();
        WeatherManager.onChange.add(weatherChangeListener);
    }

    @Override
    public void onStop() {
        if (!canNavigate()) {
            super.onStop();
            return;
        }

        WeatherManager.onChange.remove(weatherChangeListener);
        super.onStop();
    }
}
