/*
 * Stand-in for a DragonBones armature: its root display and an animation that plays nothing.
 */
package dragonBones;

import rs.lib.mp.pixi.Container;

public class Armature {
    private final String name;
    private final Container display;
    private final Animation animation = new Animation();

    public Armature(String name, Container display) {
        this.name = name;
        this.display = display;
    }

    public String getName() {
        return name;
    }

    public Container getDisplay() {
        return display;
    }

    public Animation getAnimation() {
        return animation;
    }
}
