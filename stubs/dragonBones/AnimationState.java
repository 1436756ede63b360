/*
 * Stand-in for the state of a DragonBones animation: its name and whether it plays.
 */
package dragonBones;

public class AnimationState {
    private final String name;
    private final boolean playing;

    public AnimationState(String name, boolean playing) {
        this.name = name;
        this.playing = playing;
    }

    public String getName() {
        return name;
    }

    public boolean isPlaying() {
        return playing;
    }
}
