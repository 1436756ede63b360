package yo.host.ui.location.organizer;

import android.database.Cursor;
import android.net.Uri;

import system.AppLog;
import system.DeviceProfile;

public class GlobalLocationSuggestionProvider extends LocationSuggestionProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppLog.info("GlobalLocationSuggestionProvider.query(), DeviceProfile.isTv=" + DeviceProfile.isTv);
        // Returning null on TV yields no suggestions instead of an empty cursor.
        if (DeviceProfile.isTv) {
            // not available on TV
            return null;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
