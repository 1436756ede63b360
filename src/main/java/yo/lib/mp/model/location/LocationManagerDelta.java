/*
 * Change flags that say which parts of the location state changed: all, selection, last geo
 * location, home and recents. Each flag starts false. Four of them go through accessors, while
 * home is a public field written directly.
 */
package yo.lib.mp.model.location;

import text.TextUtil;

public final class LocationManagerDelta {
    private boolean all;
    private boolean lastGeoLocation;
    public boolean home;
    private boolean recents;
    private boolean selection;

    public final boolean getAll() {
        return this.all;
    }

    public final void setAll(boolean all) {
        this.all = all;
    }

    public final boolean getSelection() {
        return this.selection;
    }

    public final void setSelection(boolean selection) {
        this.selection = selection;
    }

    public final boolean getLastGeoLocation() {
        return this.lastGeoLocation;
    }

    public final void setLastGeoLocation(boolean lastGeoLocation) {
        this.lastGeoLocation = lastGeoLocation;
    }

    public final boolean getRecents() {
        return this.recents;
    }

    public final void setRecents(boolean recents) {
        this.recents = recents;
    }

    @Override
    public String toString() {
        // Puts one flag per line, with the indentation trimmed, so it prints as "all=false", then
        // "selection=true", and so on down to recents.
        return TextUtil.trimIndent("\n            all=" + this.all + "\n            selection=" + this.selection + "\n            lastGeoLocation=" + this.lastGeoLocation + "\n            home=" + this.home + "\n            recents=" + this.recents + "\n            ");
    }
}
