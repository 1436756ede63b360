package rs.lib.mp.pixi

/**
 * Makes sprites of the named pictures of an atlas.
 */
class SpriteTree(private val atlas: TextureAtlas) {
    /**
     * A new sprite showing the picture [name]; fails for a name the atlas does not hold.
     */
    fun createSprite(name: String): Sprite {
        val frame = requireNotNull(atlas.frames[name]) { "No sprite \"$name\" in the atlas" }
        return Sprite(SpriteTexture(atlas, frame))
    }
}
