/*
 * Stand-in for the DragonBones skeletal animation runtime: an armature is a root container at the
 * factory's scale that its body positions, showing the character's picture of the sprite tree
 * (its name), standing centred on the root, once the factory has a sprite tree; nothing is read
 * from skeleton files and no animation moves anything.
 */
package dragonBones;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.SpriteTree;

public class ArmatureFactory {
    private final String name;
    private final float scale;
    private SpriteTree spriteTree;

    public ArmatureFactory(String name, float scale) {
        this.name = name;
        this.scale = scale;
    }

    public String getName() {
        return name;
    }

    public void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
    }

    public Armature buildArmature(String armatureName) {
        Container display = new Container();
        display.setName(armatureName);
        display.setScale(scale);
        if (spriteTree != null) {
            Sprite picture = spriteTree.createSprite(name);
            picture.setX(-picture.getTexture().frame.width / 2);
            picture.setY(-picture.getTexture().frame.height);
            display.addChild(picture);
        }
        return new Armature(armatureName, display);
    }
}
