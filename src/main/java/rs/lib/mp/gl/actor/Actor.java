package rs.lib.mp.gl.actor;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.PointerEvent;

/**
 * A display object placed in the scene's world: its screen position is its world position seen
 * through the projector (the same without one), and its pseudo-z is its depth, so a
 * PseudoZSorter draws farther actors first. It follows the pointer pressing it: where the press
 * began and whether it has been dragged sideways or up and down since.
 */
public class Actor extends Container {
    /**
     * How far, in density-independent pixels, a press may move before it counts as a drag.
     */
    private static final float TOUCH_SLOP = 8f;

    private float worldX;
    private float worldY;
    private float worldZ;
    private float vx;
    private Projector projector;
    private Point dragStartPoint;
    private boolean horizontalDragged;
    private boolean verticalDragged;

    /**
     * A down restarts the tracking. Later moves only ever set the flags, so they stay true until
     * the next down, even if the pointer returns within the slop.
     */
    private final EventListener<PointerEvent> onDragMotion = e -> {
        if (e.isDown()) {
            dragStartPoint = new Point(e.getX(), e.getY());
            horizontalDragged = false;
            verticalDragged = false;
            return;
        }
        // Ups are ignored here, and so are moves before any down, since there is no start to
        // measure from.
        if (!e.isMove() || dragStartPoint == null) return;
        // The slop grows with the UI manager's scale: at scale 2 a press may move 16 pixels.
        float slop = TOUCH_SLOP * requireStage().getUiManager().getScale();
        // Each axis is judged on its own, so a diagonal move can set both flags.
        if (Math.abs(e.getX() - dragStartPoint.x) > slop) horizontalDragged = true;
        if (Math.abs(e.getY() - dragStartPoint.y) > slop) verticalDragged = true;
    };

    public Actor() {
        // Added in the constructor, so every actor tracks presses on itself whatever other
        // listeners it gets.
        onMotion.add(onDragMotion);
    }

    public float getWorldX() {
        return worldX;
    }

    /**
     * Every setter recomputes the screen position at once, so getScreenX() and getScreenY() are
     * current right after it.
     */
    public void setWorldX(float worldX) {
        this.worldX = worldX;
        updateScreenPosition();
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
        updateScreenPosition();
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
        updateScreenPosition();
    }

    /**
     * Horizontal speed in world units per second.
     */
    public float getVx() {
        return vx;
    }

    public void setVx(float vx) {
        this.vx = vx;
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
        updateScreenPosition();
    }

    public float getScreenX() {
        return getX();
    }

    public float getScreenY() {
        return getY();
    }

    /**
     * Where the last press on the actor began, at stage coordinates; null before any.
     */
    public Point getDragStartPoint() {
        return dragStartPoint;
    }

    /**
     * Whether the pointer has moved sideways past the touch slop since the press began.
     */
    public boolean isHorizontalDragged() {
        return horizontalDragged;
    }

    /**
     * Whether the pointer has moved up or down past the touch slop since the press began.
     */
    public boolean isVerticalDragged() {
        return verticalDragged;
    }

    private void updateScreenPosition() {
        if (projector == null) {
            setX(worldX);
            setY(worldY);
        } else {
            setX(projector.projectX(worldX, worldZ));
            setY(projector.projectY(worldY, worldZ));
        }
        // Pseudo-z is the world z, even without a projector, so depth sorting works either way.
        setPseudoZ(worldZ);
    }
}
