package yo.lib.mp.gl.landscape.core;

import java.util.ArrayList;
import java.util.List;

import ad.LandscapeContext;
import rs.lib.mp.gl.actor.Projector;
import rs.lib.mp.pixi.Container;

/**
 * The display of a landscape: its content (the display tree its manifest describes), the parts
 * that bring the content to life, attached while the view is on stage and playing with it, and
 * the projector that puts its actors in perspective, when the landscape has depth.
 */
public class LandscapeView extends Container {
    private final Landscape landscape;
    private final Container content = new Container();
    private final List<LandscapePart> parts = new ArrayList<>();
    private Projector projector;
    private boolean play;
    private float scrollXRatio;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
        content.setName("content");
        addChild(content);
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeContext getContext() {
        return landscape.getContext();
    }

    public Container getContent() {
        return content;
    }

    public List<LandscapePart> getParts() {
        return parts;
    }

    public void addPart(LandscapePart part) {
        parts.add(part);
        part.init(this);
        // A part added while on stage attaches at once; otherwise doStageAdded attaches it. Either
        // way it takes the view's play state.
        if (isOnStage()) part.attach();
        part.setPlay(play);
    }

    public boolean isProjected() {
        return projector != null;
    }

    public Projector getProjector() {
        // Check isProjected() first; a flat landscape has no projector.
        if (projector == null) throw new IllegalStateException("The landscape has no projector");
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }

    public float getScrollXRatio() {
        return scrollXRatio;
    }

    /**
     * Scrolls the content across the view: 0 shows its left edge, 1 its right edge; content no
     * wider than the view stays at the left.
     */
    public void setScrollXRatio(float ratio) {
        scrollXRatio = ratio;
        updateScroll();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        updateScroll();
    }

    private void updateScroll() {
        // Content 1200 wide in a view 800 wide at ratio 0.5 moves left by 200.
        float extra = landscape.getContentWidth() - getWidth();
        content.setX(extra > 0 ? -extra * scrollXRatio : 0f);
    }

    public boolean isPlay() {
        return play;
    }

    /**
     * Plays or pauses the parts and the context's ticker.
     */
    public void setPlay(boolean play) {
        // A repeated value neither touches the parts nor restarts the ticker.
        if (this.play == play) return;
        this.play = play;
        for (LandscapePart part : parts) part.setPlay(play);
        // The ticker runs only while playing in an animated context.
        if (play && getContext().isAnimated()) getContext().ticker.start();
        else getContext().ticker.stop();
    }

    @Override
    protected void doStageAdded() {
        for (LandscapePart part : parts) part.attach();
    }

    @Override
    protected void doStageRemoved() {
        for (LandscapePart part : parts) part.detach();
    }

    @Override
    protected void doDispose() {
        // Pausing first stops the ticker before the parts are disposed.
        setPlay(false);
        for (LandscapePart part : parts) part.dispose();
        parts.clear();
        super.doDispose();
    }
}
