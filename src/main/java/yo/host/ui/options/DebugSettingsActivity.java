/*
 * Provides a debug settings screen. DebugSettingsActivity hosts DebugSettingsFragment in the
 * content view. The fragment inflates preferences from XML, fills the switches and two lists from
 * DebugOptions in onStart, and writes them back in onPause before applying the options. Several
 * entries appear only when debug features are enabled in the build, and the geolocation list also
 * appears for the Huawei store. The geolocation list saves immediately through its change
 * listener, while the minimum-hours list is saved with the switches in onPause.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import host.Host;

import eb.BaseActivity;

import i6.BuildFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import y9.BasePreferenceFragment;

import yo.app.R;
import yo.lib.mp.model.Store;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.DebugOptions;

public class DebugSettingsActivity extends BaseActivity<Fragment> {
    public DebugSettingsActivity() {
        super(Host.getInstance().taskQueue, android.R.id.content);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(x6.Translator.translate("Debug"));
    }

    @Override
    protected Fragment doCreateFragment(Bundle savedInstanceState) {
        return new DebugSettingsFragment();
    }

    public static class DebugSettingsFragment extends BasePreferenceFragment {

        @Override
        protected void doCreatePreferences(Bundle savedInstanceState) {
            addPreferencesFromResource(R.xml.debug_settings);
            initNothing();
        }

        private void initNothing() {

        }

        @Override
        public void onStart() {
            super.onStart();
            loadSettings();
        }

        @Override
        public void onPause() {
            saveSettings();
            super.onPause();
        }

        /**
         * Every switch key must exist, because each cast result is used without a null check.
         */
        private void saveSettings() {
            TwoStatePreference pref;
            ListPreference lPref;

            pref = (SwitchPreferenceCompat) findPreference("nano_monitor");
            DebugOptions options = DebugOptions.INSTANCE;
            options.setNanoMonitorVisible(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("fps_counter");
            options.setFpsCounterVisible(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("debug_panel");
            options.setPanelVisible(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("parallax_panel");
            DebugOptions.parallax.setPanelVisible(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("debug_visibility");
            options.setVisibilityVisible(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("do_not_lock_landscapes");
            options.setLandscapesLockingDisabled(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("disable_splash_ads");
            options.setSplashAdsDisabled(pref.isChecked());

            // The list stores numbers as strings, so "12" parses to 12 hours. The step is skipped
            // when the list is absent or nothing is selected.
            lPref = (ListPreference) findPreference("minimal_hours_to_fill_screen");
            if (lPref != null && lPref.getValue() != null) {
                int hours = Integer.parseInt(lPref.getValue());
                options.setMinHoursToFillScreen(hours);
            }

            YoModel.options.apply();
            YoModel.options.apply();
        }

        /**
         * The debug panel, landscape locking and splash ad switches are shown only when the build
         * flag allows, but their values are still loaded and saved while hidden.
         */
        private void loadSettings() {
            TwoStatePreference pref;

            pref = (SwitchPreferenceCompat) findPreference("nano_monitor");
            DebugOptions options = DebugOptions.INSTANCE;
            pref.setChecked(options.isNanoMonitorVisible());

            pref = (SwitchPreferenceCompat) findPreference("fps_counter");
            pref.setChecked(options.isFpsCounterVisible());

            pref = (SwitchPreferenceCompat) findPreference("debug_panel");
            pref.setVisible(BuildFlags.debugFeaturesEnabled);
            pref.setChecked(options.isPanelVisible());

            pref = (SwitchPreferenceCompat) findPreference("parallax_panel");
            pref.setChecked(DebugOptions.parallax.isPanelVisible());

            pref = (SwitchPreferenceCompat) findPreference("debug_visibility");
            pref.setChecked(options.isVisibilityVisible());

            pref = (SwitchPreferenceCompat) findPreference("do_not_lock_landscapes");
            pref.setChecked(options.isLandscapesLockingDisabled());
            pref.setVisible(BuildFlags.debugFeaturesEnabled);

            pref = (SwitchPreferenceCompat) findPreference("disable_splash_ads");
            pref.setChecked(options.isSplashAdsDisabled());
            pref.setVisible(BuildFlags.debugFeaturesEnabled);

            setupGeoLocationPreference();

            setupMinHoursPreference();
        }

        /**
         * Falls back to the host default id when none is stored. The list is hidden unless debug
         * features are on or the store is Huawei.
         */
        private void setupGeoLocationPreference() {
            final CustomListPreference preference = (CustomListPreference) findPreference("geo_location_monitor");
            String value = DebugOptions.INSTANCE.getLocationServiceId();
            if (value == null) {
                value = Host.defaultLocationServiceId();
            }

            if (!BuildFlags.debugFeaturesEnabled && !YoModel.store.equals(Store.HUAWEI)) {
                preference.setVisible(false);
                return;
            }
            // Pure Android is always first, and the second choice is the fused provider matching
            // the store. Labels and values stay index-aligned, which the summary lookup depends
            // on.
            List<String> labels = new ArrayList<>(Collections.singletonList("Pure Android"));
            List<String> values = new ArrayList<>(Collections.singletonList("pure_android"));
            if (YoModel.store.equals(Store.HUAWEI)) {
                labels.add("Huawei Fused");
                values.add("huawei_fused");
            } else {
                labels.add("Google Fused");
                values.add("google_fused");
            }

            preference.setEntries(labels.toArray(new String[0]));
            preference.setEntryValues(values.toArray(new String[0]));
            preference.setDialogTitle(x6.Translator.translate("GeoLocation monitor"));
            // If the stored or default id is neither of the two values, the lookup below returns
            // -1 and no summary is set.
            preference.setValue(value);
            // Stores the new id right away instead of waiting for onPause, then shows its label as
            // the summary; returning true lets the preference keep the value.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    String id = (String) newValue;
                    DebugOptions.INSTANCE.setLocationServiceId(id);
                    // Maps a value to its label by position: "pure_android" at index 0 gives "Pure
                    // Android".
                    int index = Arrays.asList(preference.getEntryValues()).indexOf(newValue);
                    if (index != -1) {
                        preference.setSummary(preference.getEntries()[index]);
                    }
                    return true;
                }
            });

            int index = Arrays.asList(preference.getEntryValues()).indexOf(value);
            if (index != -1) {
                preference.setSummary(preference.getEntries()[index]);
            }
        }

        private void setupMinHoursPreference() {
            CustomListPreference preference = (CustomListPreference) findPreference("minimal_hours_to_fill_screen");
            // Hidden entirely unless debug features are enabled.
            if (!BuildFlags.debugFeaturesEnabled) {
                preference.setVisible(false);
                return;
            }
            // Converted to a string so it can match one of the string entry values.
            String sValue = "" + DebugOptions.INSTANCE.getMinHoursToFillScreen();
            // Nineteen choices from 6 to 24, where index i holds i + 6: index 0 is "6" and index
            // 18 is "24".
            String[] sValues = new String[19];
            for (int i = 0; i < sValues.length; i++) {
                sValues[i] = "" + (i + 6);
            }

            // Labels and values are the same strings, so the dialog lists bare numbers; a stored
            // value outside 6 to 24 matches no entry.
            preference.setEntries(sValues);
            preference.setEntryValues(sValues);
            preference.setDialogTitle(x6.Translator.translate("Minimal hours to fill screen"));
            preference.setValue(sValue);
        }
    }
}
