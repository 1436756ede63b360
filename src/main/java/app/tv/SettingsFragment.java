/*
 * Top TV settings page with rows for daydream, units, weather and sound, each showing a summary as
 * its description; the daydream row is left out on Amazon. A click routes by action id to a child
 * guided-step page added on the parent fragment manager, or to the system daydream screen. onStart
 * refreshes the summaries, so edits made on those child pages show on return.
 */
package app.tv;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import x6.Localizer;

import device.MemoryInfo;

import yo.app.R;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.SoundOptions;
import yo.lib.mp.model.weather.WeatherManager;

import units.UnitsSummary;
import app.system.SystemLog;

import debug.Debug;
import core.Log;

import text.TextUtil;

/**
 * Settings page.
 *
 */
@SuppressLint("NewApi")
public class SettingsFragment extends BaseGuidedStepFragment {
/**
 * Null when the daydream row was not built, as on Amazon.
 */
private GuidedAction daydreamAction;
private GuidedAction unitsAction;
private GuidedAction weatherAction;
private GuidedAction soundAction;

@Override
public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    // The && binds tighter than ||, so this is true for the Amazon store, or for the Amazon debug
    // flavor on a device whose manufacturer is "Amazon".
    boolean amazon = YoModel.store == Store.AMAZON
      || Debug.amazonFlavor && TextUtil.equal(Build.MANUFACTURER, "Amazon");
    if (!amazon) {
        daydreamAction = new GuidedAction.Builder(getActivity())
          .id(1)
          .title(Localizer.get("Daydream"))
          .description(Localizer.get("Set As Daydream"))
          .build();
        actions.add(daydreamAction);
    }

    unitsAction = new GuidedAction.Builder(getActivity())
            .id(2)
            .title(Localizer.get("Units"))
            .description(getUnitsSummary())
            .build();
    actions.add(unitsAction);

    weatherAction = new GuidedAction.Builder(getActivity())
            .id(5)
            .title(Localizer.get("Weather"))
            .description(getWeatherSummary())
            .build();
    actions.add(weatherAction);

    soundAction = new GuidedAction.Builder(getActivity())
            .id(3)
            .title(Localizer.get("Sound"))
            .description(getSoundVolumeText())
            .build();
    actions.add(soundAction);
}

@Override
public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    String text = Localizer.get("Options");
    // If the localizer returns the key unchanged, the English text "Settings" is shown instead of
    // "Options".
    if (text.equals("Options")) {
        text = "Settings";
    }
    String breadcrumb = getString(R.string.app_name);
    Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_48dp);
    return new GuidanceStylist.Guidance(text, null, breadcrumb, icon);
}

@Override
public boolean isActionsEnabled() {
    return false;
}

@Override
public void onStart() {
    super.onStart();
    // Without navigation the actions are not refreshed.
    if (!canNavigate()) return;

    // The units row is always built in onCreateActions, so it needs no null check here.
    unitsAction.setDescription(getUnitsSummary());
    if (weatherAction != null) weatherAction.setDescription(getWeatherSummary());
    if (soundAction != null) soundAction.setDescription(getSoundVolumeText());

}

@Override
public void onStop() {
    super.onStop();
}

@Override
public void onGuidedActionClicked(GuidedAction action) {

    int id = (int)action.getId();
    // Ids are the ones given in onCreateActions; any unlisted id falls through to the base handler
    // only.
    switch (id) {
        case 1:
            openTvDaydreamSettings();
            break;
        case 2:
            openUnitsSettings();
            break;
        case 3:
            openSoundSettings();
            break;
        case 4:
            showLocations();
            break;
        case 5:
            openWeatherSettings();
            break;
    }

    super.onGuidedActionClicked(action);
}

private void openTvDaydreamSettings() {
    try {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the system TV settings daydream screen by explicit package and class.
        intent.setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");
        getActivity().startActivity(intent);
        MemoryInfo.reportIntent(getActivity(), intent);
    } catch (ActivityNotFoundException e) {
        Debug.info("TV Daydream activity not found");
        Toast.makeText(getActivity(), Localizer.get("Error"), Toast.LENGTH_SHORT).show();
        GuidedStepSupportFragment.add(getParentFragmentManager(), new DaydreamGuidanceFragment());
    } catch (Exception e) {
        Debug.error("TV Daydream activity crashed", e + ", trace...\n" + Log.stackTrace(e));
        GuidedStepSupportFragment.add(getParentFragmentManager(), new DaydreamGuidanceFragment());
    }
}

private void showLocations() {
    SystemLog.log("onLocations()");
}

private void openSoundSettings() {
    GuidedStepSupportFragment.add(getParentFragmentManager(), new SoundVolumeFragment());
}

private void openUnitsSettings() {
    GuidedStepSupportFragment.add(getParentFragmentManager(), new WeatherUnitsFragment());
}

private void openWeatherSettings() {
    GuidedStepSupportFragment.add(getParentFragmentManager(), new WeatherSettingsFragment());
}

private String getUnitsSummary() {
    return UnitsSummary.getSummary();
}

private String getWeatherSummary() {
    String currentId = WeatherManager.resolveProviderId("current");
    String forecastId = WeatherManager.resolveProviderId("forecast");
    // Joins the resolved current and forecast provider labels, giving for example "A / B".
    return WeatherSettingsFragment.getProviderLabel(currentId) + " / " + WeatherSettingsFragment.getProviderLabel(forecastId);
}

private String getSoundVolumeText() {
    // Volume is a fraction that is scaled and truncated, so 0.756 shows as "75%".
    return ((int)(SoundOptions.INSTANCE.getVolume() * 100)) + "%";
}
}
