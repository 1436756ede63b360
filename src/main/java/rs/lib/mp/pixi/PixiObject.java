/*
 * Base display object that holds a stage reference, an active flag, a render mode starting at 2
 * and a cache id starting at -1, each with plain accessors. getStage throws IllegalStateException
 * while stage is null, whereas reading the public field returns null. Factory creates instances
 * through an abstract create method.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.task.DisposableBase;

public abstract class PixiObject extends DisposableBase {
    public Stage stage;
    private boolean active;

    private int renderMode = 2;

    private int cacheId = -1;

    protected PixiObject() {

    }

    public final int getCacheId() {
        return cacheId;
    }

    public final int getRenderMode() {
        return this.renderMode;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final Stage getStage() {
        Stage stage = this.stage;
        if (stage == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return stage;
    }

    public final void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public final void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public static abstract class Factory {
        abstract public PixiObject create();
    }
}
