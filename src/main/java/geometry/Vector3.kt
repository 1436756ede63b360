/*
 * Holds a 3D float vector in a three-element array. Its arithmetic returns new vectors, while
 * normalize and setYZ change this one. It can be built from a packed RGB int, with each channel
 * scaled to 0..1, and it can be projected to 2D with toXZ or toYZ.
 */
package geometry

import kotlin.math.abs
import kotlin.math.sqrt
import rs.lib.mp.color.ColorUtil

class Vector3 {
    var values = FloatArray(3)
        private set

    constructor() {}

    constructor(value: Float) {
        values[0] = value
        values[1] = value
        values[2] = value
    }

    constructor(x: Float, y: Float, z: Float) {
        values[0] = x
        values[1] = y
        values[2] = z
    }

    /**
     * Divides each channel by 255f, so 255 becomes 1.0 and 128 becomes about 0.502.
     */
    constructor(rgb: Int) {
        val r: Int = ColorUtil.red(rgb)
        val g: Int = ColorUtil.green(rgb)
        val b: Int = ColorUtil.blue(rgb)
        values[0] = r / 255f
        values[1] = g / 255f
        values[2] = b / 255f
    }

    /**
     * Reads only the first three elements, so an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    constructor(arr: FloatArray) {
        values[0] = arr[0]
        values[1] = arr[1]
        values[2] = arr[2]
    }

    /**
     * The x property is read-only, which is why normalize writes values[0] directly.
     */
    val x: Float
        get() = values[0]
    var y: Float
        get() = values[1]
        set(value) {
            values[1] = value
        }
    var z: Float
        get() = values[2]
        set(value) {
            values[2] = value
        }

    fun toXZ(): Vector2 {
        return Vector2(x, z)
    }

    fun toYZ(): Vector2 {
        return Vector2(y, z)
    }

    operator fun get(index: Int): Float {
        return values[index]
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Vector3) {
            return false
        }
        if (abs(values[0] - other.values[0]) > 1e-6f) {
            return false
        }
        if (abs(values[1] - other.values[1]) > 1e-6f) {
            return false
        }
        return !(abs(values[2] - other.values[2]) > 1e-6f)
    }

    override fun hashCode(): Int {
        return values.contentHashCode()
    }

    operator fun plus(v: Vector3): Vector3 {
        return Vector3(x + v.x, y + v.y, z + v.z)
    }

    operator fun times(value: Float): Vector3 {
        return Vector3(x * value, y * value, z * value)
    }

    fun multiplyComponents(v: Vector3): Vector3 {
        return Vector3(x * v.x, y * v.y, z * v.z)
    }

    override fun toString(): String {
        return "x:$x y:$y z:$z"
    }

    /**
     * Puts the vector's x into y and its y into z, which reverses toYZ. The x component is left
     * unchanged.
     */
    fun setYZ(value: Vector2) {
        y = value.x
        z = value.y
    }

    /**
     * !!! modifies object in place!!!
     */
    fun normalize() {
        // As in Vector2, a zero-length vector gives an infinite multiplier and NaN components.
        val multiplier: Float = 1.0f / sqrt(x * x + y * y + z * z)
        values[0] *= multiplier
        y *= multiplier
        z *= multiplier
    }
}
