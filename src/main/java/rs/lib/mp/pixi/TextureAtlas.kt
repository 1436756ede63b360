package rs.lib.mp.pixi

/**
 * An image that holds many pictures: [frames] gives each picture's part of it by name, in pixels
 * of the image.
 */
class TextureAtlas(frame: Rectangle, val frames: Map<String, Rectangle>) : Texture(frame)
