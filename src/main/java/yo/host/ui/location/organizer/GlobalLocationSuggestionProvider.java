/*
 * Search suggestion provider that returns null on TV devices. On other devices it gives the normal
 * location suggestions by delegating to LocationSuggestionProvider.
 */
package yo.host.ui.location.organizer;

import android.database.Cursor;
import android.net.Uri;

import app.system.AppLog;
import device.DeviceInfo;

public class GlobalLocationSuggestionProvider extends LocationSuggestionProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Logs the TV check on every query, so it shows why a query returned no cursor.
        AppLog.info("GlobalLocationSuggestionProvider.query(), DeviceProfile.isTv=" + DeviceInfo.isTv());
        if (DeviceInfo.isTv()) {
            // not available on TV
            return null;
        }
        // Passes every argument through unchanged.
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
