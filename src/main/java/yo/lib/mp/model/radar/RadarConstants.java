/*
 * Radar constants: a log tag, bytes per megabyte (1024 × 1024) and tile sizes.
 */
package yo.lib.mp.model.radar;

public final class RadarConstants {
    public static final RadarConstants INSTANCE = new RadarConstants();
    public static final String LOG_TAG = "YoRadar";
    public static final long MEGABYTE_IN_BYTES = 1048576;
    private static int DEFAULT_TILE_SIZE = 256;
    /**
     * DEFAULT_TILE_SIZE is declared first, so it is already set here: 256 / 4 gives 64. TILE_SIZE
     * and this field are not final and can be changed later.
     */
    public static int TILE_BUTTON_OFFSET = DEFAULT_TILE_SIZE / 4;
    public static int TILE_SIZE = DEFAULT_TILE_SIZE;

    private RadarConstants() {
    }
}
