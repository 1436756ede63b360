/*
 * Container that stores its own width and height and reacts to resizing through onSizeChanged.
 */
package rs.lib.mp.pixi;

/**
 * Supports changing width and height.
 */
public class SizedDisplayObject extends Container {

    private float width;
    private float height;

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    /**
     * Resizing a 10x20 object to 30x40 calls onSizeChanged three times: once from setWidth, once
     * from setHeight and once here. With unchanged values, only this last call runs.
     */
    @Override
    public void setSize(float width, float height) {
        this.setWidth(width);
        this.setHeight(height);
        this.onSizeChanged();
    }

    @Override
    public void setWidth(float width) {
        if (this.width == width) return;
        this.width = width;
        this.onSizeChanged();
    }

    @Override
    public void setHeight(float height) {
        if (this.height == height) return;
        this.height = height;
        this.onSizeChanged();
    }

    protected void onSizeChanged() {
        throw null;
    }
}
