package yo.lib.mp.gl.landscape.actor;

import i6.Direction;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.gl.actor.Projector;
import rs.lib.mp.gl.actor.PseudoZSorter;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.script.Script;
import yo.lib.mp.gl.landscape.core.LandscapeView;

/**
 * An actor of a landscape's world: it shows its container in the view's perspective, faces a
 * direction and runs one script at a time on the landscape's ticker. With zOrderUpdateEnabled its
 * parent keeps its actors sorted by depth as they move; with toDisposeOnExit it is disposed when
 * its script finishes, as when it has walked out of the landscape.
 */
public class LandscapeActor extends Actor {
    private final LandscapeView landscapeView;
    private final Container container;
    public boolean zOrderUpdateEnabled;
    /**
     * On by default: a script that ends normally takes the actor away.
     */
    public boolean toDisposeOnExit = true;
    private float vz;
    private int direction = Direction.RIGHT;
    private Script script;

    private final EventListener<Script.ScriptEvent> onScriptFinish = e -> {
        // Only the finish of the current script counts. A script replaced by runScript keeps this
        // listener, and a cancelled script never disposes the actor.
        if (e.script != script || e.script.isCancelled) return;
        if (toDisposeOnExit) dispose();
    };

    public LandscapeActor(LandscapeView landscapeView, Container container) {
        this.landscapeView = landscapeView;
        this.container = container;
        addChild(container);
    }

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Depth speed in world units per second.
     */
    public float getVz() {
        return vz;
    }

    public void setVz(float vz) {
        this.vz = vz;
    }

    /**
     * How much the projector scales the actor at its depth; 1 without a projector.
     */
    public float getZScale() {
        Projector projector = getProjector();
        // Nearer means larger: pivotZ 300 at world depth 600 gives 0.5.
        return projector == null ? 1f : projector.getPivotZ() / getWorldZ();
    }

    /**
     * Direction.LEFT or Direction.RIGHT.
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public float getDirectionSign() {
        return Direction.sign(direction);
    }

    public Script getScript() {
        return script;
    }

    public void setScript(Script script) {
        this.script = script;
    }

    /**
     * Cancels the running script and starts this one on the landscape's ticker.
     */
    public void runScript(Script script) {
        Script old = this.script;
        if (old != null && old.isRunning) old.cancel();
        this.script = script;
        script.setTicker(landscapeView.getContext().ticker);
        // Every script started here is heard by onScriptFinish; with toDisposeOnExit, its normal
        // end disposes the actor.
        script.onFinishSignal.add(onScriptFinish);
        script.start();
    }

    @Override
    public void setWorldZ(float worldZ) {
        super.setWorldZ(worldZ);
        Container parent = getParent();
        // Every depth change of a sorted actor re-sorts all its siblings; without a parent there
        // is nothing to sort.
        if (zOrderUpdateEnabled && parent != null) PseudoZSorter.sortByPseudoZ(parent);
    }

    /**
     * Sizes the actor to the sprites in its container and makes that area take pointer events.
     */
    public void autoSizeAndHitArea() {
        // Left, top, right, bottom, started inverted so that the first sprite sets them.
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        addBounds(container, 0f, 0f, 1f, 1f, bounds);
        // With no textured sprite anywhere, the size and hit area stay as they were.
        if (bounds[0] > bounds[2]) return;
        setSize(bounds[2] - bounds[0], bounds[3] - bounds[1]);
        setHitRect(new Rectangle(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]));
    }

    private static void addBounds(DisplayObject o, float x, float y, float scaleX, float scaleY, float[] bounds) {
        // A child's offset scales by its parents' scale only; its own scale applies to what it
        // holds. At parent scale 2, a child at x 10 starts at 20.
        float left = x + o.getX() * scaleX;
        float top = y + o.getY() * scaleY;
        scaleX *= o.getScaleX();
        scaleY *= o.getScaleY();
        if (o instanceof Sprite && ((Sprite) o).getTexture() != null) {
            Rectangle frame = ((Sprite) o).getTexture().frame;
            float right = left + frame.width * scaleX;
            float bottom = top + frame.height * scaleY;
            // Taking the min and max of both edges keeps a mirrored sprite, with negative scale,
            // in the bounds.
            bounds[0] = Math.min(bounds[0], Math.min(left, right));
            bounds[1] = Math.min(bounds[1], Math.min(top, bottom));
            bounds[2] = Math.max(bounds[2], Math.max(left, right));
            bounds[3] = Math.max(bounds[3], Math.max(top, bottom));
        }
        if (o instanceof Container) {
            for (DisplayObject child : ((Container) o).getChildren()) addBounds(child, left, top, scaleX, scaleY, bounds);
        }
    }

    @Override
    protected void doStageAdded() {
        doAdded();
    }

    @Override
    protected void doStageRemoved() {
        doRemoved();
    }

    /**
     * Called when the actor joins the stage.
     */
    protected void doAdded() {
    }

    /**
     * Called when the actor leaves the stage.
     */
    protected void doRemoved() {
    }

    @Override
    protected void doDispose() {
        Script script = this.script;
        // Unhooked so the actor no longer hears this script's finish once disposed.
        if (script != null) {
            script.onFinishSignal.remove(onScriptFinish);
            if (script.isRunning) script.cancel();
        }
        super.doDispose();
    }
}
