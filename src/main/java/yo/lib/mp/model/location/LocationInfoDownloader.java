/*
 * Contract for fetching info for a LocationFix, which can be forced, with pending state and
 * location, cancellation and disposal.
 */
package yo.lib.mp.model.location;

import app.location.LocationFix;

public abstract class LocationInfoDownloader {
    public abstract void cancel();

    public abstract void download(LocationFix locationFix, boolean forceUpdate);

    public abstract boolean isPending();

    public abstract LocationFix getPendingLocation();

    public abstract void dispose();
}
