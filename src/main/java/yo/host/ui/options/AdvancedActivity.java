/*
 * Hosts a screen of advanced options. AdvancedActivity sets the title and supplies
 * AdvancedSettingsFragment, which builds preferences from XML, translates their titles, and hides
 * entries according to license, remote config and comment permissions. Switch values are copied
 * from GeneralOptions and DebugOptions into the UI in onStart and written back in onPause,
 * followed by one options apply. Clicking report or advertising finishes the activity with result
 * code 5 or 8 for the caller to act on. The two account entries open BlockedCommentersActivity,
 * and the banned one adds a mode extra.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import host.Host;

import java.util.Objects;

import y9.BasePreferenceFragment;

import yo.app.R;
import yo.host.ui.options.comments.BlockedCommentersActivity;
import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.options.DebugOptions;
import yo.lib.mp.model.options.GeneralOptions;

import z9.CommentersListArgs;

public class AdvancedActivity extends eb.BaseActivity<Fragment> {
    public AdvancedActivity() {
        // android.R.id.content is the fragment container, so the fragment from doCreateFragment
        // fills the window.
        super(Host.getInstance().taskQueue, android.R.id.content);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(x6.Translator.translate("Advanced"));
    }

    @Override
    protected Fragment doCreateFragment(Bundle savedInstanceState) {
        return new AdvancedSettingsFragment();
    }

    public static class AdvancedSettingsFragment extends BasePreferenceFragment {

        @Override
        protected void doCreatePreferences(Bundle savedInstanceState) {
            // The XML must be inflated before any lookup; visibility is applied here and applied
            // again on every onStart.
            addPreferencesFromResource(R.xml.advanced_settings);
            updatePreferenceStates();
            PreferenceScreen screen = (PreferenceScreen) findPreference("root");
            Preference preference;
            // Titles and summaries are replaced in code with translated text; a missing key makes
            // these calls throw a NullPointerException.
            preference = findPreference("fun");
            preference.setTitle(x6.Translator.translate("I want to have fun"));
            preference.setSummary(x6.Translator.translate("Enable surprises"));

            preference = findPreference("exit_confirmation");
            preference.setTitle(x6.Translator.translate("Exit confirmation"));

            preference = findPreference("no_ads_on_launch");
            preference.setTitle(x6.Translator.translate("Disable ads on app launch"));

            preference = findPreference("animate_photo_landscapes");
            preference.setTitle(x6.Translator.translate("Animate photo-landscapes"));

            preference = findPreference("advertising");
            preference.setTitle(x6.Translator.translate("Advertising"));

            preference = findPreference("blocked_accounts");
            preference.setTitle(x6.Translator.translate("Blocked accounts"));

            preference = findPreference("banned_accounts");
            preference.setTitle(x6.Translator.translate("Banned accounts"));

            preference = findPreference("send_report");
            preference.setTitle(x6.Translator.translate("Send report"));
        }

        /**
         * Exit confirmation shows only for free licenses. No-ads-on-launch shows only when the
         * license is free and remote config wants a post-splash interstitial. Advertising shows
         * only when the license is free and GDPR support is on remotely. Photo animation follows
         * the parallax flag, and banned accounts need the permission. requireNonNull fails fast on
         * a missing key.
         */
        private void updatePreferenceStates() {
            LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
            Preference preference = findPreference("exit_confirmation");
            Objects.requireNonNull(preference);
            preference.setVisible(licenseManager.isFree());

            preference = findPreference("no_ads_on_launch");
            Objects.requireNonNull(preference);
            preference.setVisible(licenseManager.isFree() && YoModel.remoteConfig.toShowPostSplashInterstitial());

            preference = findPreference("advertising");
            preference.setVisible(licenseManager.isFree() && YoModel.remoteConfig.getBoolean("support_gdpr"));

            preference = findPreference("tomorrow_visible");
            Objects.requireNonNull(preference);
            preference.setVisible(true);

            preference = findPreference("animate_photo_landscapes");
            Objects.requireNonNull(preference);
            preference.setVisible(YoModel.remoteConfig.getBoolean("photo_landscape_magic_parallax"));

            preference = findPreference("blocked_accounts");
            Objects.requireNonNull(preference);
            preference.setVisible(true);

            preference = findPreference("banned_accounts");
            Objects.requireNonNull(preference);
            preference.setVisible(ja.CommentsPermissions.canSeeBannedAccounts);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }

        /**
         * Keys match case-insensitively; returning false for any other key leaves the click
         * unhandled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("send_report".equalsIgnoreCase(key)) {
                // Result code 5 tells the launching activity that a report was requested; the
                // screen closes at once.
                getActivity().setResult(5);
                getActivity().finish();
                return true;
            }

            if ("advertising".equalsIgnoreCase(key)) {
                // Result code 8 hands the advertising action back to the caller and closes the
                // screen.
                getActivity().setResult(8);
                getActivity().finish();
                return true;
            }

            if ("blocked_accounts".equalsIgnoreCase(key)) {
                startActivity(new Intent(requireActivity(), BlockedCommentersActivity.class));
                return true;
            }

            if ("banned_accounts".equalsIgnoreCase(key)) {
                // Opens the same screen as blocked accounts, switched to the banned list by the
                // mode extra.
                Intent intent = new Intent(requireActivity(), BlockedCommentersActivity.class);
                intent.putExtra(CommentersListArgs.EXTRA_MODE, CommentersListArgs.MODE_BANNED);
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPause() {
            // Saving here means options are written whenever the screen leaves the foreground,
            // including after a click finishes the activity.
            saveSettings();
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reloading on every start refreshes the switches when the screen becomes visible
            // again, for example after returning from the commenters screen.
            loadSettings();
        }

        /**
         * Writes each of the five switches into its model field and calls apply once at the end,
         * so all changes are committed together; the advertising, report and account entries hold
         * no value.
         */
        private void saveSettings() {
            TwoStatePreference pref;

            pref = (SwitchPreferenceCompat) findPreference("fun");
            GeneralOptions options = GeneralOptions.INSTANCE;
            options.getHaveFun().setEnabled(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("exit_confirmation");
            options.setToShowExitConfirmation(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("no_ads_on_launch");
            options.setToSkipPostSplashInterstitial(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("animate_photo_landscapes");
            options.setToAnimatePhotoLandscapes(pref.isChecked());

            pref = (SwitchPreferenceCompat) findPreference("tomorrow_visible");
            DebugOptions.INSTANCE.setTomorrowVisible(pref.isChecked());

            YoModel.options.apply();
        }

        /**
         * Mirrors saveSettings for the same five switches, then re-runs the visibility rules and
         * attaches this fragment as the click listener. send_report is optional, while the other
         * clickable keys are required.
         */
        private void loadSettings() {
            TwoStatePreference pref;
            pref = (SwitchPreferenceCompat) findPreference("fun");
            Objects.requireNonNull(pref);
            GeneralOptions options = GeneralOptions.INSTANCE;
            pref.setChecked(options.getHaveFun().isEnabled());

            pref = (SwitchPreferenceCompat) findPreference("exit_confirmation");
            Objects.requireNonNull(pref);
            pref.setChecked(options.getToShowExitConfirmation());

            pref = (SwitchPreferenceCompat) findPreference("no_ads_on_launch");
            Objects.requireNonNull(pref);
            pref.setChecked(options.getToSkipPostSplashInterstitial());

            Preference preference = findPreference("advertising");
            Objects.requireNonNull(preference);
            preference.setOnPreferenceClickListener(this);

            pref = (SwitchPreferenceCompat) findPreference("tomorrow_visible");
            Objects.requireNonNull(pref);
            pref.setChecked(DebugOptions.INSTANCE.isTomorrowVisible());

            pref = (SwitchPreferenceCompat) findPreference("animate_photo_landscapes");
            Objects.requireNonNull(pref);
            pref.setChecked(options.getToAnimatePhotoLandscapes());

            // Visibility is recomputed on each start, so it reflects the license and remote config
            // current at that moment.
            updatePreferenceStates();

            preference = findPreference("send_report");
            if (preference != null) {
                preference.setOnPreferenceClickListener(this);
            }

            preference = findPreference("blocked_accounts");
            Objects.requireNonNull(preference);
            preference.setOnPreferenceClickListener(this);

            preference = findPreference("banned_accounts");
            Objects.requireNonNull(preference);
            preference.setOnPreferenceClickListener(this);
        }
    }
}
