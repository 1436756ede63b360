package rs.lib.mp.gl.actor;

import rs.lib.mp.pixi.Container;

/**
 * A display object placed in the scene's world: its screen position is its world position seen
 * through the projector (the same without one), and its pseudo-z is its depth, so a
 * PseudoZSorter draws farther actors first.
 */
public class Actor extends Container {
    private float worldX;
    private float worldY;
    private float worldZ;
    private float vx;
    private Projector projector;

    public float getWorldX() {
        return worldX;
    }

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

    private void updateScreenPosition() {
        if (projector == null) {
            setX(worldX);
            setY(worldY);
        } else {
            setX(projector.projectX(worldX, worldZ));
            setY(projector.projectY(worldY, worldZ));
        }
        setPseudoZ(worldZ);
    }
}
