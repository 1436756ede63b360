/*
 * Removes a picked colour from a bitmap by calling native HSV routines from the "hsv" library. The
 * caller sets the source and mask bitmaps, then calls removeColorAt with a point on the source.
 * The native code works on that pixel, and any overlay is then cut out of the mask. The
 * constructor sends the default single-value thresholds to native code. setTolerance computes
 * lower and upper bounds and sends them.
 */
package yo.lib.skyeraser.colorkill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import hsv.HsvThresholds;
import hsv.ThresholdCalculator;

public class ColorKiller {
    // Native HSV processing
    static {
        // Loading happens at class initialisation, before any native method can be called; if the
        // library is missing, class init fails with UnsatisfiedLinkError.
        System.loadLibrary("hsv");
    }

    public static final int[] defaultTolerances = {40, 10, 10};
    private static final String logTag = ColorKiller.class.getCanonicalName();
    private final int colorIndex;
    private float hueThreshold = 70.0f;
    private Bitmap maskBitmap;
    private Bitmap overlayBitmap;
    private Bitmap sourceBitmap;
    private float saturationThreshold = 0.15f;
    private HsvThresholds thresholds = new HsvThresholds(50);
    private int tolerance = 50;
    private float valueThreshold = 70.0f;

    private native void processHsv(Bitmap source, Bitmap mask, Bitmap overlay, int row, int column, int colorIndex);

    private native void updateHSVThresholds(float hueLower, float hueUpper, float saturationLower, float saturationUpper, float valueLower, float valueUpper);

    private native void updateThresholdValues(float hue, float saturation, float value);

    /**
     * Sends the current hue, saturation and value thresholds to native code, which are 70, 0.15
     * and 70 unless they are changed.
     */
    private void applyThresholds() {
        updateThresholdValues(getHueThreshold(), getSaturationThreshold(), getValueThreshold());
    }

    /**
     * Recycling frees the pixel memory. Clearing the field stops later calls from touching the
     * recycled bitmap and makes removeColorAt skip the overlay cut.
     */
    public void clearOverlay() {
        Bitmap bitmap = this.overlayBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.overlayBitmap = null;
        }
    }

    public float getHueThreshold() {
        return this.hueThreshold;
    }

    public float getSaturationThreshold() {
        return this.saturationThreshold;
    }

    public float getValueThreshold() {
        return this.valueThreshold;
    }

    /**
     * Returns false without calling native code when no source is set or the point lies outside
     * it. The floats are cut toward zero, so x=10.7 gives column 10 and x=-0.5 gives column 0,
     * which passes the bounds check.
     */
    public boolean removeColorAt(float x, float y) {
        Bitmap bitmap = this.sourceBitmap;
        if (bitmap == null) {
            return false;
        }
        int height = bitmap.getHeight();
        int width = this.sourceBitmap.getWidth();
        int row = (int) y;
        int column = (int) x;
        if (row < 0 || row >= height || column < 0 || column >= width) {
            return false;
        }
        // The overlay is passed as null here and is used only in the canvas step below.
        processHsv(this.sourceBitmap, this.maskBitmap, null, row, column, this.colorIndex);
        if (this.overlayBitmap != null) {
            // Cut the overlay out of the mask
            Canvas canvas = new Canvas(this.maskBitmap);
            Paint paint = new Paint();
            // DST_OUT keeps the mask's alpha scaled by one minus the overlay's alpha, so fully
            // opaque overlay pixels clear the mask at those spots.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(this.overlayBitmap, 0.0f, 0.0f, paint);
        }
        return true;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Works on the one shared HsvThresholds object: it sets the tolerance, compute fills in the
     * lower and upper arrays, and index 0, 1 and 2 are then sent as hue, saturation and value
     * bounds, in that order.
     */
    public void setTolerance(int tolerance) {
        HsvThresholds thresholds = this.thresholds;
        thresholds.setTolerance(tolerance);
        ThresholdCalculator.compute(thresholds);
        updateHSVThresholds(thresholds.getLower()[0], thresholds.getUpper()[0], thresholds.getLower()[1], thresholds.getUpper()[1], thresholds.getLower()[2], thresholds.getUpper()[2]);
    }

    /**
     * Field initialisers have already run by this point, so applyThresholds sends the defaults.
     * The HsvThresholds(50) bounds are not sent until setTolerance is called.
     */
    public ColorKiller(int colorIndex) {
        this.colorIndex = colorIndex;
        applyThresholds();
    }
}
