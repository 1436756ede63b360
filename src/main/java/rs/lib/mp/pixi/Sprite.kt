package rs.lib.mp.pixi

/**
 * A display object that shows a texture at the texture's frame size, times its scale; with no
 * texture it shows nothing.
 */
class Sprite(var texture: Texture?) : DisplayObject()
