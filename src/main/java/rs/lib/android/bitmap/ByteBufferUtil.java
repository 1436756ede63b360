/*
 * Declares native routines on a single shared instance: loading a file path or an Android asset
 * into a ByteBuffer, each taking an int array named output, plus releaseBuffer.
 */
package rs.lib.android.bitmap;

import android.content.res.AssetManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferUtil {
    public static final ByteBufferUtil instance = new ByteBufferUtil();

    private ByteBufferUtil() {
    }

    public final native ByteBuffer loadFromPath(String path, int[] output);

    public final native ByteBuffer loadFromAsset(AssetManager assetManager, String path, int[] output);

    public final native void releaseBuffer(Buffer byteBuffer);
}
