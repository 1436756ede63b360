/*
 * Stand-in for the display of a DragonBones character: it puts the selected armature's root into
 * the container at the origin, and plays nothing.
 */
package rs.lib.gl.dragonBones;

import dragonBones.Armature;
import dragonBones.ArmatureFactory;
import rs.lib.mp.event.EventStream;
import rs.lib.mp.pixi.Container;

public class ArmatureBody {
    private final Container display;
    private final EventStream<Object> onArmatureChange = new EventStream<>();
    private ArmatureFactory armatureFactory;
    private Armature currentArmature;
    private String animationName;
    private boolean play;
    private float timeScale = 1f;

    public ArmatureBody(Container display) {
        this.display = display;
    }

    public Container getDisplay() {
        return display;
    }

    public void setArmatureFactory(ArmatureFactory armatureFactory) {
        this.armatureFactory = armatureFactory;
    }

    public EventStream<Object> getOnArmatureChange() {
        return onArmatureChange;
    }

    public Armature getCurrentArmature() {
        return currentArmature;
    }

    /**
     * Builds the armature of that name and shows it instead of the current one.
     */
    public void selectArmature(String name) {
        if (currentArmature != null) display.removeChild(currentArmature.getDisplay());
        currentArmature = armatureFactory.buildArmature(name);
        Container root = currentArmature.getDisplay();
        root.setX(0f);
        root.setY(0f);
        display.addChild(root);
        currentArmature.getAnimation().setTimeScale(timeScale);
        onArmatureChange.dispatch(currentArmature);
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    /**
     * Goes to the animation named last, playing it when the body plays.
     */
    public void startAnimation() {
        if (currentArmature == null || animationName == null) return;
        if (play) currentArmature.getAnimation().gotoAndPlay(animationName);
        else currentArmature.getAnimation().gotoAndStop(animationName);
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
        if (currentArmature != null) currentArmature.getAnimation().setTimeScale(timeScale);
    }

    public void dispose() {
        if (currentArmature != null) display.removeChild(currentArmature.getDisplay());
        currentArmature = null;
    }
}
