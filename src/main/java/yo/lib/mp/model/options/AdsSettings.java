package yo.lib.mp.model.options;

import settings.Settings;

import time.TimeUtil;

import yo.lib.mp.model.YoModel;

public final class AdsSettings {
    public static final AdsSettings INSTANCE = new AdsSettings();

    private AdsSettings() {
    }

    /**
     * The timestamp is stored as a formatted string and parsed back on read.
     */
    public final long getPsiBuyUnlimitedTimestamp() {
        // When the key is absent the string default is used and parseTime decides the result.
        return TimeUtil.parseTime(Settings.getString(YoModel.getSettings(), "psiBuyUnlimitedTimestamp", null, 2, null));
    }

    public final long getPsiDisplayTimestamp() {
        return TimeUtil.parseTime(Settings.getString(YoModel.getSettings(), "psiDisplayTimestamp", null, 2, null));
    }

    public final String getGdprConsentStatus() {
        return Settings.getString(YoModel.getSettings(), "gdprConsentStatus", null, 2, null);
    }

    /**
     * A null status removes the key rather than storing null, so a later read falls back to the
     * default.
     */
    public final void setGdprConsentStatus(String status) {
        if (status != null) {
            YoModel.getSettings().setString("gdprConsentStatus", status);
        } else {
            YoModel.getSettings().remove("gdprConsentStatus");
        }
    }

    public final void timestampPsiBuyUnlimited() {
        String timestamp = TimeUtil.formatTime(TimeUtil.now());
        // formatTime must not yield null here; storing a null timestamp would make the key
        // unreadable as a time.
        if (timestamp == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        YoModel.getSettings().setString("psiBuyUnlimitedTimestamp", timestamp);
    }

    public final void timestampPsiDisplay() {
        String timestamp = TimeUtil.formatTime(TimeUtil.now());
        if (timestamp == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
        YoModel.getSettings().setString("psiDisplayTimestamp", timestamp);
    }
}
