package rs.lib.mp.gl.actor

/**
 * Perspective of a scene: a point at depth z is drawn pivotZ / z times its size, closer to the
 * pivot the farther it is; at depth pivotZ screen and world coordinates agree.
 */
class Projector(var pivotX: Float, var pivotY: Float, var pivotZ: Float) {
    /**
     * The eye's distance from the picture plane, where things show at their own size.
     */
    val focalLength: Float
        get() = pivotZ

    /**
     * Example: pivotX 100 and pivotZ 10 put world x 300 at depth 20 at screen x 100 + 200 * 10 /
     * 20 = 200.
     */
    fun projectX(worldX: Float, z: Float): Float = pivotX + (worldX - pivotX) * pivotZ / z

    /**
     * z is the depth from the eye, as projectZ gives it, not from the picture plane.
     */
    fun projectY(worldY: Float, z: Float): Float = pivotY + (worldY - pivotY) * pivotZ / z

    /**
     * The world x that is drawn at screenX for depth z.
     */
    fun unprojectX(screenX: Float, z: Float): Float = pivotX + (screenX - pivotX) * z / pivotZ

    /**
     * The world y that is drawn at screenY for depth z.
     */
    fun unprojectY(screenY: Float, z: Float): Float = pivotY + (screenY - pivotY) * z / pivotZ

    /**
     * The depth of a point [z] behind the picture plane, as landscapes give their points.
     */
    fun projectZ(z: Float): Float = pivotZ + z
}
