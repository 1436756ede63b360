/*
 * Four-argument max and min built from pairwise Math calls. For example, max4(1, 5, 3, 2) compares
 * 5 with 3 and gives 5.
 */
package rs.lib.mp.pixi;

public final class FloatMath {

    public static final FloatMath instance = new FloatMath();

    private FloatMath() {
    }

    public final float max4(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public final float min4(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }
}
