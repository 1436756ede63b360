package yo.lib.mp.model.weather.cache;

import core.ThreadHub;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.RsError;
import rs.lib.mp.json.JsonUtil;
import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The cached weather answer for one request. It is updated while younger than the expiration age
 * the server gave (15 minutes without one): a load inside that time needs no download. It expires,
 * too old to stand in for a newer one, three hours after its download.
 */
public class WeatherCacheRecord {
    /**
     * Receives the record a search found, null for none.
     */
    public interface Callback {
        void run(WeatherCacheRecord record);
    }

    /**
     * Fifteen minutes, 900,000 ms: how long a download counts as updated when the answer has no
     * "expirationAgeMs".
     */
    private static final long EXPIRATION_AGE_DEFAULT = 15 * 60 * 1000L;
    /**
     * Three hours, 10,800,000 ms, counted from the download whatever expiration age the server
     * gave.
     */
    private static final long MAX_AGE = 3 * 60 * 60 * 1000L;

    private final WeatherRequest request;
    /**
     * Null until the first readJson; until then the record is never updated and always expired.
     */
    private Long downloadTime;
    private long expirationAgeMs = EXPIRATION_AGE_DEFAULT;
    private RsError error;
    protected JsonObject json;

    public WeatherCacheRecord(WeatherRequest request) {
        this.request = request;
    }

    public WeatherRequest getRequest() {
        return request;
    }

    public String getLocationId() {
        return request.getLocationId();
    }

    /**
     * The provider whose weather this is, null for the server's choice.
     */
    public String getProviderId() {
        return request.getProviderId();
    }

    public Long getDownloadTime() {
        return downloadTime;
    }

    public RsError getError() {
        return error;
    }

    public boolean isWeatherLoaded() {
        return json != null;
    }

    public boolean isUpdated() {
        // An error keeps the record from counting as updated even when it is young, so the next
        // load downloads again; the older weather stays readable.
        if (json == null || error != null || downloadTime == null) return false;
        // Downloaded at 0 with the default age: updated until 899,999 ms, no longer at 900,000.
        return ThreadHub.currentTimeMs() < downloadTime + expirationAgeMs;
    }

    public boolean isExpired() {
        // The error plays no part here: a record with an error still stands in until three hours
        // pass.
        return downloadTime == null || ThreadHub.currentTimeMs() >= downloadTime + MAX_AGE;
    }

    /**
     * Takes the server's answer, downloaded at [time]; clears an earlier error.
     */
    public void readJson(JsonObject json, long time) {
        this.json = json;
        this.downloadTime = time;
        this.error = null;
        // A missing key falls back to the default, not to the age of the previous answer.
        this.expirationAgeMs = JsonUtil.getLong(json, "expirationAgeMs", EXPIRATION_AGE_DEFAULT);
    }

    /**
     * A failed load: the weather loaded before stays, marked with the error.
     */
    public void setError(RsError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "request=(" + request + "), downloadTime=" + downloadTime + ", error=" + error + ", json=" + json;
    }
}
