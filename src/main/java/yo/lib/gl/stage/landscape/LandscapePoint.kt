package yo.lib.gl.stage.landscape

/**
 * A point of a landscape's world, in its vector units; [y] is NaN for a point on the ground.
 */
class LandscapePoint(@JvmField var x: Float, @JvmField var y: Float, @JvmField var z: Float)
