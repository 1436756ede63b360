/*
 * Singleton that wraps AppSettings string keys for ad-related state. The two timestamps are stored
 * as text from TimeUtil.formatTime and turned back into longs with TimeUtil.parseTime. The GDPR
 * consent status is stored as a raw string.
 */
package yo.lib.mp.model.options;

import settings.Settings;

import time.TimeUtil;

import app.AppSettings;

public final class AdsSettings {
    public static final AdsSettings INSTANCE = new AdsSettings();

    private AdsSettings() {
    }

    /**
     * Reads back the text written by timestampPsiBuyUnlimited and parses it with the same TimeUtil
     * format.
     */
    public final long getPsiBuyUnlimitedTimestamp() {
        return TimeUtil.parseTime(AppSettings.INSTANCE.getString("psiBuyUnlimitedTimestamp"));
    }

    public final long getPsiDisplayTimestamp() {
        return TimeUtil.parseTime(AppSettings.INSTANCE.getString("psiDisplayTimestamp"));
    }

    public final String getGdprConsentStatus() {
        return AppSettings.INSTANCE.getString("gdprConsentStatus");
    }

    /**
     * A null status removes the key instead of storing null, so the getter then returns whatever
     * AppSettings gives for a missing key.
     */
    public final void setGdprConsentStatus(String status) {
        if (status != null) {
            AppSettings.INSTANCE.setString("gdprConsentStatus", status);
        } else {
            AppSettings.INSTANCE.remove("gdprConsentStatus");
        }
    }

    /**
     * Stamps the current time. If the formatter returns null, an IllegalStateException is thrown
     * before anything is written, so the earlier value stays.
     */
    public final void timestampPsiBuyUnlimited() {
        String timestamp = TimeUtil.formatTime(TimeUtil.now());
        if (timestamp == null) {
            throw new IllegalStateException("Required value was null.");
        }
        AppSettings.INSTANCE.setString("psiBuyUnlimitedTimestamp", timestamp);
    }

    public final void timestampPsiDisplay() {
        String timestamp = TimeUtil.formatTime(TimeUtil.now());
        if (timestamp == null) {
            throw new IllegalStateException("Required value was null.");
        }
        AppSettings.INSTANCE.setString("psiDisplayTimestamp", timestamp);
    }
}
