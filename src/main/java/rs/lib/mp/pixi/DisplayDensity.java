/*
 * Maps a density index to its scale factor through one shared instance. getScale falls back to 1.0
 * outside 0..5, e.g. getScale(2) gives 1.5 but getScale(9) gives 1.0. The getters return the
 * internal arrays themselves.
 */
package rs.lib.mp.pixi;

/**
 * Scale factors of the Android screen density buckets.
 */
public final class DisplayDensity {
    public static final DisplayDensity instance = new DisplayDensity();
    private static final float[] scales = new float[]{0.75f, 1f, 1.5f, 2f, 3f, 4f};
    private static final String[] names = new String[]{"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

    private DisplayDensity() {
    }

    public final float getScale(int index) {
        return 0 <= index && index < 6 ? scales[index] : 1.0f;
    }

    public final String[] getNames() {
        return names;
    }

    public final float[] getScales() {
        return scales;
    }
}
