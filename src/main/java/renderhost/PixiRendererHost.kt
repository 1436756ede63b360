package renderhost

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.RendererHost
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.TextureAtlas

/**
 * What the app's pixi scenes share on one renderer: the UI atlas and the sprites of its pictures.
 * The last host made is the one getInstance() returns.
 */
class PixiRendererHost(override val renderer: MpPixiRenderer) : RendererHost {
    var uiAtlas: TextureAtlas? = null
        private set

    init {
        // Each new host replaces the one getInstance() returns, even while the older one is still
        // in use.
        instance = this
    }

    /**
     * Null drops the atlas, and getSpriteTree fails again.
     */
    fun setUiAtlas(atlas: TextureAtlas?) {
        uiAtlas = atlas
    }

    /**
     * Makes sprites of the UI atlas's pictures; fails until the atlas is set.
     */
    fun getSpriteTree(): SpriteTree = SpriteTree(checkNotNull(uiAtlas) { "No UI atlas yet" })

    companion object {
        private var instance: PixiRendererHost? = null

        @JvmStatic
        fun getInstance(): PixiRendererHost = checkNotNull(instance) { "No renderer host yet" }
    }
}
