package rs.lib.mp.gl.display

import rs.lib.mp.pixi.SizedDisplayObject
import rs.lib.mp.pixi.Sprite
import texture.ThreePartTextures

/**
 * Resizable three part object
 */
class ThreePartStrip(private val textures: ThreePartTextures, private var scale: Float = 1f): SizedDisplayObject() {

    private val startPart = Sprite(textures.startTexture)

    /**
     * The middle sprite uses the end texture and the end sprite the middle texture; the positions
     * below follow that swap, so endPart is the stretched centre piece.
     */
    private val middlePart = Sprite(textures.endTexture)

    private val endPart = Sprite(textures.middleTexture)

    private var middleLength = 0f


    init {
        addChild(startPart)
        addChild(middlePart)
        addChild(endPart)

        val capThickness = textures.startSize
        val capThickness2 = textures.endSize

        val defaultTexture = textures.baseTexture.frame
        if (textures.orientation == "horizontal") {
            // Length of the stretchable centre in the base frame, e.g. a width of 100 with caps 10
            // and 20 leaves 70.
            middleLength = defaultTexture.width - capThickness - capThickness2
            middlePart.x = middleLength + capThickness
            endPart.x = capThickness
        } else if (textures.orientation == "vertical") {
            middleLength = defaultTexture.height - capThickness - capThickness2
            middlePart.y = middleLength + capThickness
            endPart.y = capThickness
        }
        setSize(defaultTexture.width * scale, defaultTexture.height * scale)
    }

    override fun onSizeChanged() {
        val defaultTexture = textures.baseTexture.frame

        if (textures.orientation == "horizontal") {
            val capThickness = textures.startSize*scale
            val capThickness2 = textures.endSize*scale
            // Cross-axis stretch factor relative to the scaled frame, e.g. a height of 60 with
            // frame height 30 at scale 1 gives 2.
            val capLength = this.height / (defaultTexture.height * scale)
            startPart.scaleX = scale * 1
            startPart.scaleY = scale * capLength
            endPart.x = capThickness
            // The stretch ratio times scale makes the centre fill the space between the caps, e.g.
            // a width of 170 with caps 10 and 20 and a centre of 70 gives 2.
            endPart.scaleX = (this.width - capThickness - capThickness2) / (middleLength*scale)*scale
            endPart.scaleY = scale * capLength
            // The far cap stays pinned to the right edge whatever the width.
            middlePart.x = this.width - capThickness2
            middlePart.scaleX = scale*1
            middlePart.scaleY = scale*capLength
        } else if (textures.orientation == "vertical") {
            val capThickness = textures.startSize*scale
            val capThickness2 = textures.endSize*scale
            val capLength = this.width / (defaultTexture.width * scale)
            startPart.scaleX = scale * capLength
            startPart.scaleY = scale * 1
            endPart.y = capThickness
            endPart.scaleX = scale * capLength
            endPart.scaleY = (this.height - capThickness - capThickness2) / (middleLength*scale)*scale
            middlePart.y = this.height - capThickness2
            middlePart.scaleX = scale*capLength
            middlePart.scaleY = scale*1
        }
    }
}
