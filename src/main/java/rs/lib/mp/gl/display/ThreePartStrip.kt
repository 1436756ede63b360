/*
 * Draws a strip from a start cap, a stretchable middle and an end cap sprite, along the axis named
 * by the textures' orientation. The constructor lays the parts out at the base frame's size and
 * records the middle's unscaled length. onSizeChanged keeps the caps at their scaled thickness
 * along the axis, stretches the middle over the rest and scales all three parts across the axis to
 * the strip's thickness.
 */
package rs.lib.mp.gl.display

import rs.lib.mp.pixi.SizedDisplayObject
import rs.lib.mp.pixi.Sprite
import texture.ThreePartTextures

/**
 * Resizable three part object
 */
class ThreePartStrip(private val textures: ThreePartTextures, private var scale: Float = 1f): SizedDisplayObject() {

    private val startPart = Sprite(textures.startTexture)

    private val endPart = Sprite(textures.endTexture)

    private val middlePart = Sprite(textures.middleTexture)

    private var middleLength = 0f


    init {
        addChild(startPart)
        addChild(endPart)
        addChild(middlePart)

        val capThickness = textures.startSize
        val capThickness2 = textures.endSize

        val defaultTexture = textures.baseTexture.frame
        if (textures.orientation == "horizontal") {
            // E.g. a frame 100 wide with caps of 10 and 20 gives middleLength 70, the middle at x
            // 10 and the end at x 80.
            middleLength = defaultTexture.width - capThickness - capThickness2
            endPart.x = middleLength + capThickness
            middlePart.x = capThickness
        } else if (textures.orientation == "vertical") {
            middleLength = defaultTexture.height - capThickness - capThickness2
            endPart.y = middleLength + capThickness
            middlePart.y = capThickness
        }
        setSize(defaultTexture.width * scale, defaultTexture.height * scale)
    }

    override fun onSizeChanged() {
        val defaultTexture = textures.baseTexture.frame

        if (textures.orientation == "horizontal") {
            val capThickness = textures.startSize*scale
            val capThickness2 = textures.endSize*scale
            // Ratio of the strip's height to the frame's scaled height; multiplied by scale, it
            // gives height divided by frame height.
            val capLength = this.height / (defaultTexture.height * scale)
            startPart.scaleX = scale * 1
            startPart.scaleY = scale * capLength
            middlePart.x = capThickness
            // Simplifies to (width - caps) / middleLength; e.g. scale 1, width 150 and caps of 10
            // and 20 stretch the middle by 120/70 ≈ 1.71 and put the end at 130.
            middlePart.scaleX = (this.width - capThickness - capThickness2) / (middleLength*scale)*scale
            middlePart.scaleY = scale * capLength
            endPart.x = this.width - capThickness2
            endPart.scaleX = scale*1
            endPart.scaleY = scale*capLength
        } else if (textures.orientation == "vertical") {
            val capThickness = textures.startSize*scale
            val capThickness2 = textures.endSize*scale
            val capLength = this.width / (defaultTexture.width * scale)
            startPart.scaleX = scale * capLength
            startPart.scaleY = scale * 1
            middlePart.y = capThickness
            middlePart.scaleX = scale * capLength
            middlePart.scaleY = (this.height - capThickness - capThickness2) / (middleLength*scale)*scale
            endPart.y = this.height - capThickness2
            endPart.scaleX = scale*capLength
            endPart.scaleY = scale*1
        }
    }
}
