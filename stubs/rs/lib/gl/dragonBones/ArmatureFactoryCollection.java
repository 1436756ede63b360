/*
 * Stand-in for the loaded DragonBones factories of a group of characters, by name, with the
 * sprite tree their pictures come from, handed on to the factories.
 */
package rs.lib.gl.dragonBones;

import java.util.HashMap;
import java.util.Map;

import dragonBones.ArmatureFactory;
import rs.lib.mp.pixi.SpriteTree;

public class ArmatureFactoryCollection {
    private final Map<String, ArmatureFactory> factories = new HashMap<>();
    private SpriteTree spriteTree;

    void put(ArmatureFactory factory) {
        factories.put(factory.getName(), factory);
    }

    /**
     * The factory of the character [name]; fails for a name that was not loaded.
     */
    public ArmatureFactory get(String name) {
        ArmatureFactory factory = factories.get(name);
        if (factory == null) throw new IllegalArgumentException("No armature factory \"" + name + "\"");
        return factory;
    }

    public SpriteTree getSpriteTree() {
        return spriteTree;
    }

    public void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
        for (ArmatureFactory factory : factories.values()) factory.setSpriteTree(spriteTree);
    }
}
