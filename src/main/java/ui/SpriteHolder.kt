package ui

import rs.lib.mp.pixi.Sprite
import w6.UiComponent

/**
 * Gives a sprite a place in layouts: a component as large as the sprite's picture, times the
 * sprite's scale.
 */
class SpriteHolder(val sprite: Sprite) : UiComponent() {
    init {
        // A child, so the sprite moves with the holder.
        addChild(sprite)
    }

    override fun doLayout() {
        val frame = sprite.texture?.frame
        // With no texture, the size is 0. For example, a 32 by 16 frame at scale 2 gives 64 by 32.
        setSize((frame?.width ?: 0f) * sprite.scaleX, (frame?.height ?: 0f) * sprite.scaleY, false)
    }
}
