package rs.lib.mp.pixi

/**
 * Makes sprites of the named pictures of an atlas.
 */
class SpriteTree(private val atlas: TextureAtlas) {
    /**
     * A new sprite showing the picture [name]; fails for a name the atlas does not hold.
     */
    fun createSprite(name: String): Sprite {
        // Throws IllegalArgumentException with this message for a name the atlas lacks.
        val frame = requireNotNull(atlas.frames[name]) { "No sprite \"$name\" in the atlas" }
        return Sprite(SpriteTexture(atlas, frame))
    }

    /**
     * A new display object of the symbol [name]: a container, named so, of the sprites of the
     * atlas pictures "name/part", each named by its part and standing centred on the symbol's
     * origin.
     */
    fun createDisplayObject(name: String): DisplayObject {
        val result = Container()
        result.name = name
        // The "name/" prefix keeps out names like "name2/part". Sorting makes the child order, and
        // so the drawing order, the same on every run.
        for (frame in atlas.frames.keys.filter { it.startsWith("$name/") }.sorted()) {
            val sprite = createSprite(frame)
            val rect = checkNotNull(sprite.texture).frame
            sprite.name = frame.substring(name.length + 1)
            // Anchors each picture at its bottom centre. Example: a 40 by 30 picture sits at x
            // -20, y -30.
            sprite.x = -rect.width / 2
            sprite.y = -rect.height
            result.addChild(sprite)
        }
        return result
    }
}
