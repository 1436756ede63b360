package rs.lib.mp.pixi

object Cloner {
    /**
     * A copy of the object. A texture's copy shows the same image through a frame of its own, so
     * it can be changed and disposed without touching the original.
     */
    fun clone(o: Any): Any {
        if (o is Texture) {
            val f = o.frame
            // The frame is copied, so a later change to either frame leaves the other as it is.
            return SpriteTexture(o, Rectangle(f.x, f.y, f.width, f.height))
        }
        // Only textures can be cloned, and anything else throws.
        throw IllegalArgumentException("Cloner.clone(), can't clone $o")
    }
}
