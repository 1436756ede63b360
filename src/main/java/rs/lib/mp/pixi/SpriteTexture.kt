package rs.lib.mp.pixi

/**
 * A texture that shows the part [frame] of another texture's image. Without a frame it shares the
 * base texture's frame, so it follows the base when that is resized. A sprite texture of a sprite
 * texture points at the image underneath.
 */
class SpriteTexture(baseTexture: Texture, frame: Rectangle = baseTexture.frame) : Texture(frame) {
    /**
     * One level is enough: no sprite texture's baseTexture is ever a sprite texture itself, so
     * chains never nest.
     */
    val baseTexture: Texture = if (baseTexture is SpriteTexture) baseTexture.baseTexture else baseTexture
}
