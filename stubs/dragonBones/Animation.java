/*
 * Stand-in for a DragonBones animation: it keeps the animation named last and whether it plays,
 * and moves nothing.
 */
package dragonBones;

public class Animation {
    private float timeScale = 1f;
    private AnimationState state;

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * The last animation gone to; null before any.
     */
    public AnimationState getState() {
        return state;
    }

    public void gotoAndPlay(String name) {
        state = new AnimationState(name, true);
    }

    public void gotoAndStop(String name) {
        state = new AnimationState(name, false);
    }
}
