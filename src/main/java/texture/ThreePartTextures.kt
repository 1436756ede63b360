package texture

import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.SpriteTexture
import rs.lib.mp.pixi.Texture

/**
 * Cuts [baseTexture] along its length into a start cap of [startSize], an end cap of [endSize] and
 * the middle between them; the length is the width when [orientation] is "horizontal" and the
 * height when it is "vertical".
 */
class ThreePartTextures(
    val baseTexture: Texture,
    val startSize: Float,
    val endSize: Float,
    val orientation: String
) {
    val startTexture: Texture
    val middleTexture: Texture
    val endTexture: Texture

    init {
        // The cuts are offset by the frame's x and y, so a texture that is a sub-frame of an atlas
        // is cut within its own frame.
        val f = baseTexture.frame
        when (orientation) {
            "horizontal" -> {
                // For a frame at x 0 and 100 wide, with start 10 and end 20: the start is 0 to 10,
                // the middle is 10 to 80 (70 wide), and the end is 80 to 100. startSize + endSize
                // must not exceed the length.
                startTexture = SpriteTexture(baseTexture, Rectangle(f.x, f.y, startSize, f.height))
                middleTexture = SpriteTexture(baseTexture, Rectangle(f.x + startSize, f.y, f.width - startSize - endSize, f.height))
                endTexture = SpriteTexture(baseTexture, Rectangle(f.x + f.width - endSize, f.y, endSize, f.height))
            }
            "vertical" -> {
                startTexture = SpriteTexture(baseTexture, Rectangle(f.x, f.y, f.width, startSize))
                middleTexture = SpriteTexture(baseTexture, Rectangle(f.x, f.y + startSize, f.width, f.height - startSize - endSize))
                endTexture = SpriteTexture(baseTexture, Rectangle(f.x, f.y + f.height - endSize, f.width, endSize))
            }
            else -> throw IllegalArgumentException("Unknown orientation: $orientation")
        }
    }
}
