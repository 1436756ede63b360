package rs.lib.mp.gl.actor

/**
 * Perspective of a scene: a point at depth z is drawn pivotZ / z times its size, closer to the
 * pivot the farther it is; at depth pivotZ screen and world coordinates agree.
 */
class Projector(var pivotX: Float, var pivotY: Float, var pivotZ: Float) {
    fun projectX(worldX: Float, z: Float): Float = pivotX + (worldX - pivotX) * pivotZ / z

    fun projectY(worldY: Float, z: Float): Float = pivotY + (worldY - pivotY) * pivotZ / z

    /**
     * The world x that is drawn at screenX for depth z.
     */
    fun toWorldX(screenX: Float, z: Float): Float = pivotX + (screenX - pivotX) * z / pivotZ
}
