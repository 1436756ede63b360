/*
 * Shares one texture array among several users: the first acquirer gets the original array, any
 * further ones get clones, and a counter tracks the holders.
 */
package rs.lib.mp.gl.display

import core.Log
import rs.lib.mp.pixi.Texture

class MovieClipVectorSource(original: Array<Texture>) {

    interface Listener {
        fun onSourceChanged(source: MovieClipVectorSource)
    }

    private val textures=original
    private var disposed = false
    private var targetCount = 0

    fun dispose() {
        targetCount = 0
        for (texture in textures) {
            if (!texture.isDisposed()) {
                texture.dispose()
            }
        }
        disposed = true
    }

    fun release() {
        if (targetCount == 0) {
            Log.error("MovieClipVectorSource.release(), myCounter = 0")
            return
        }
        targetCount--
    }

    fun acquire(): Array<Texture> {
        targetCount++
        if (disposed) throw RuntimeException("disposed")
        // E.g. with no holders, acquire returns the originals; a second concurrent acquire returns
        // copies.
        return if (targetCount==1) textures else TextureArrayCopier.copy(textures)
    }

}
