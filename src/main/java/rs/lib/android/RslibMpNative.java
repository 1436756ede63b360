package rs.lib.android;

import core.Log;

/**
 * Singleton holding the native entry points of the rslibMp library.
 */
public final class RslibMpNative {
    public static final RslibMpNative instance = new RslibMpNative();

    private RslibMpNative() {
    }


    /** Loads the rslibMp native library.
     *
     * @return true if the library is loaded, or false if it is not found
     */
    public final boolean loadLibrary() {
        boolean r;
        // A missing library is reported as false rather than thrown, so callers can run without
        // it.
        try {
            System.loadLibrary("rslibMp");
            r = true;
        } catch (UnsatisfiedLinkError e) {
            Log.i("rslibMp: " + e.getMessage());

            r = false;
        }

        return r;
    }

    public final native void onTextureLoad(String path, int glTextrureId, int textureWidth, int textureHeight);
}
