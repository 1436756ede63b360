/*
 * Package constants: a default current landscape ID and a history cap of seven.
 */
package yo.lib.mp.model.landscape;

public final class RandomLandscapeControllerKt {
    static final String DEFAULT_CURRENT_ID = "http://landscape.yowindow.com/l/2469";
    static final int MAX_HISTORY_ITEM_COUNT = 7;
}
