/*
 * Contract for reading and setting width and height. SizeUtil.setSize2 calls setWidth and then
 * setHeight, once each.
 */
package rs.lib.mp.pixi;

public interface Sizeable {

    float getWidth();

    float getHeight();

    void setSize(float width, float height);

    void setWidth(float width);

    void setHeight(float height);

    final class SizeUtil {
        public static void setSize2(Sizeable sizeable, float width, float height) {
            sizeable.setWidth(width);
            sizeable.setHeight(height);
        }
    }
}
