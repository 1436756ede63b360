/*
 * Clones each texture of an array through Cloner and returns the clones, in the same order, in a
 * new array.
 */
package rs.lib.mp.gl.display

import rs.lib.mp.pixi.Cloner
import rs.lib.mp.pixi.Texture

/**
 * Makes clones of the textures
 */
object TextureArrayCopier {
    fun copy(textures: Array<Texture>): Array<Texture> {
        val result=ArrayList<Texture>()
        for (i in textures.indices) {
            val texture = Cloner.clone(textures[i]) as Texture
            result.add(texture)
        }
        return result.toTypedArray()
    }

}
