/*
 * Stand-in for the DragonBones skeletal animation runtime: an armature is a root container at the
 * factory's scale that its body positions; nothing is read from skeleton files and no animation
 * moves anything.
 */
package dragonBones;

import rs.lib.mp.pixi.Container;

public class ArmatureFactory {
    private final String name;
    private final float scale;

    public ArmatureFactory(String name, float scale) {
        this.name = name;
        this.scale = scale;
    }

    public String getName() {
        return name;
    }

    public Armature buildArmature(String armatureName) {
        Container display = new Container();
        display.setName(armatureName);
        display.setScale(scale);
        return new Armature(armatureName, display);
    }
}
