package rs.lib.mp.pixi;

import rs.lib.mp.color.ColorTransformUtil;
import rs.lib.mp.event.EventStream;
import rs.lib.mp.thread.ThreadController;

/**
 * A node of the display tree: position, scale, rotation (radians), alpha and visibility relative
 * to its parent, a world transform computed from those, and pointer events for the part that
 * hitRect covers when interactive. Its pixels are multiplied by multColor (RGB), white by default.
 */
public class DisplayObject extends PixiObject {
    private String name;
    private Container parent;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float alpha = 1f;
    /**
     * White: multiplying by it leaves the pixels as they are.
     */
    private int multColor = 0xFFFFFF;
    private boolean visible = true;
    private boolean onStage;
    private boolean interactive;
    /**
     * NaN means no depth, so PseudoZSorter leaves the object where it is.
     */
    private float pseudoZ = Float.NaN;
    private Rectangle hitRect;
    private Rectangle clipRect;
    private float[] colorTransform;
    private float[] requestedColorTransform;

    /**
     * a, b, c, d, tx, ty: world x = a * x + c * y + tx, world y = b * x + d * y + ty.
     */
    protected final float[] _worldTransform = new float[]{1f, 0f, 0f, 1f, 0f, 0f};

    /**
     * Pointer events whose point is over this object or one of its children.
     */
    public final EventStream<PointerEvent> onMotion = new EventStream<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Container getParent() {
        return parent;
    }

    /**
     * Package-private, because only Container sets it as children are added and removed.
     */
    void setParent(Container parent) {
        this.parent = parent;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Reports scaleX only. After setScaleY it may differ from the vertical scale.
     */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public final Container requireParent() {
        if (parent == null) throw new IllegalStateException("Required value was null.");
        return parent;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getMultColor() {
        return multColor;
    }

    public void setMultColor(int multColor) {
        this.multColor = multColor;
    }

    /**
     * The colour transform (see ColorTransformUtil) the object is drawn with, null for none.
     */
    public float[] getColorTransform() {
        return colorTransform;
    }

    /**
     * Draws the object with a copy of the transform; null draws it as it is.
     */
    public void setColorTransform(float[] transform) {
        // Null drops the transform. The requested buffer is kept for reuse.
        if (transform == null) {
            colorTransform = null;
            return;
        }
        // Goes through the requested buffer, so the caller's array is copied and may be changed
        // afterwards.
        ColorTransformUtil.copy(transform, requestColorTransform());
        applyColorTransform();
    }

    /**
     * A transform to fill in, holding the current one (the identity when there is none); it is
     * drawn with after applyColorTransform().
     */
    public float[] requestColorTransform() {
        // The buffer is made once and reused, and the next call overwrites it.
        if (requestedColorTransform == null) requestedColorTransform = ColorTransformUtil.create();
        // It starts from the current transform, so a caller can change just part of it.
        ColorTransformUtil.copy(colorTransform != null ? colorTransform : ColorTransformUtil.create(), requestedColorTransform);
        return requestedColorTransform;
    }

    public void applyColorTransform() {
        // requestColorTransform() must have run first, since it creates the buffer copied here.
        if (colorTransform == null) colorTransform = ColorTransformUtil.create();
        // Copied rather than shared, so edits to the requested buffer show only after the next
        // apply.
        ColorTransformUtil.copy(requestedColorTransform, colorTransform);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Depth for PseudoZSorter, larger is farther; NaN leaves the object where it is.
     */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float pseudoZ) {
        this.pseudoZ = pseudoZ;
    }

    /**
     * The part that takes pointer events, in local coordinates.
     */
    public Rectangle getHitRect() {
        return hitRect;
    }

    public void setHitRect(Rectangle hitRect) {
        this.hitRect = hitRect;
    }

    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * False from the start of the removal from a stage, while doStageRemoved() can still reach
     * the stage.
     */
    public boolean isOnStage() {
        return onStage;
    }

    public final Stage requireStage() {
        return getStage();
    }

    /**
     * The thread that the stage's renderer runs on; the tree may be touched there only.
     */
    public ThreadController getThreadController() {
        return requireStage().getRenderer().getThreadController();
    }

    public void updateWorldTransform() {
        // The local matrix applies scale, then rotation. Example: rotation 0 and scale 2 give a =
        // d = 2 and b = c = 0.
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float a = cos * scaleX;
        float b = sin * scaleX;
        float c = -sin * scaleY;
        float d = cos * scaleY;
        float[] w = _worldTransform;
        // A root's world transform is its local one.
        if (parent == null) {
            w[0] = a;
            w[1] = b;
            w[2] = c;
            w[3] = d;
            w[4] = x;
            w[5] = y;
            return;
        }
        float[] p = parent._worldTransform;
        // World is parent world times local. The parent's must be current, which
        // Container.updateWorldTransform ensures by going top down.
        w[0] = p[0] * a + p[2] * b;
        w[1] = p[1] * a + p[3] * b;
        w[2] = p[0] * c + p[2] * d;
        w[3] = p[1] * c + p[3] * d;
        // Example: a parent at (10, 0) with scale 2 and a child at (5, 0) give a world x of 2 * 5
        // + 10 = 20.
        w[4] = p[0] * x + p[2] * y + p[4];
        w[5] = p[1] * x + p[3] * y + p[5];
    }

    /**
     * Converts a point at stage coordinates to this object's coordinates, by the last computed
     * world transform.
     */
    public Point globalToLocal(Point global, Point result) {
        float[] w = _worldTransform;
        // This is the determinant of the 2x2 part. A scale of 0 makes it 0, and then no point maps
        // back.
        float det = w[0] * w[3] - w[1] * w[2];
        float dx = global.x - w[4];
        float dy = global.y - w[5];
        // Example: with scale 2 and tx 10, global x 30 gives (30 - 10) / 2 = 10.
        result.x = (w[3] * dx - w[2] * dy) / det;
        result.y = (-w[1] * dx + w[0] * dy) / det;
        return result;
    }

    /**
     * Converts a point in this object's coordinates to stage coordinates, by the current
     * positions, scales and rotations up the parents; [result] may be [local] itself.
     */
    public Point localToGlobal(Point local, Point result) {
        float x = local.x;
        float y = local.y;
        // Walks up from this object and applies each local transform in turn, so it needs no
        // updateWorldTransform() first.
        for (DisplayObject o = this; o != null; o = o.parent) {
            float cos = (float) Math.cos(o.rotation);
            float sin = (float) Math.sin(o.rotation);
            // The same order as updateWorldTransform: scale, then rotation, then translation.
            float nx = cos * o.scaleX * x - sin * o.scaleY * y + o.x;
            float ny = sin * o.scaleX * x + cos * o.scaleY * y + o.y;
            x = nx;
            y = ny;
        }
        result.x = x;
        result.y = y;
        return result;
    }

    /**
     * The deepest visible interactive object under the stage point: this one when its hitRect
     * holds the point.
     */
    public DisplayObject hitTest(Point global) {
        // Without a hitRect the object takes no pointer events, even when interactive.
        if (!visible || !interactive || hitRect == null) return null;
        Point local = globalToLocal(global, new Point());
        // The right and bottom edges lie outside, as Rectangle.contains has it.
        return hitRect.contains(local.x, local.y) ? this : null;
    }

    /**
     * Parents learn that they joined a stage before their children, and leave it after them.
     */
    void setStageRecursive(Stage stage) {
        // Already on this stage, or already off one: nothing is called twice.
        if (this.stage == stage) return;
        if (stage == null) {
            // Cleared before the children and doStageRemoved() run, so they see isOnStage() false
            // while the stage is still set.
            onStage = false;
            if (this instanceof Container) {
                // Iterates over a copy, so children that leave the container during their removal
                // do not break the loop.
                for (DisplayObject child : new java.util.ArrayList<>(((Container) this).getChildren())) child.setStageRecursive(null);
            }
            doStageRemoved();
            this.stage = null;
        } else {
            // Set before doStageAdded(), so the object can reach the stage there, and before the
            // children, so they find their parent already on it.
            this.stage = stage;
            onStage = true;
            doStageAdded();
            if (this instanceof Container) {
                for (DisplayObject child : new java.util.ArrayList<>(((Container) this).getChildren())) child.setStageRecursive(stage);
            }
        }
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    @Override
    public String toString() {
        // A set name makes messages such as getChildByName's failure readable.
        return name != null ? name : super.toString();
    }
}
