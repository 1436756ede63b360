package renderhost

import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Texture

/**
 * What the app's pixi scenes share on one renderer: the UI atlas. The last host made is the one
 * getInstance() returns.
 */
class PixiRendererHost(val renderer: MpPixiRenderer) {
    var uiAtlas: Texture? = null
        private set

    init {
        instance = this
    }

    fun setUiAtlas(atlas: Texture?) {
        uiAtlas = atlas
    }

    companion object {
        private var instance: PixiRendererHost? = null

        @JvmStatic
        fun getInstance(): PixiRendererHost = checkNotNull(instance) { "No renderer host yet" }
    }
}
