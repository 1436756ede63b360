/*
 * Holds a 2D float vector in a two-element array, exposed as x and y. Operators, scale, transform,
 * rotated and copy all return new vectors. rotate and normalize change this vector in place.
 * rotated combines the two kinds by copying first and then rotating the copy.
 */
package geometry

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Vector2 {
    /**
     * This is the live storage behind x, y and get. Replacing the array is private, but writing to
     * its elements changes the vector.
     */
    var values = FloatArray(2)
        private set

    constructor() {}

    constructor(value: Float) {
        values[0] = value
        values[1] = value
    }

    constructor(x: Float, y: Float) {
        values[0] = x
        values[1] = y
    }

    constructor(vec: Vector2) {
        values[0] = vec.values[0]
        values[1] = vec.values[1]
    }

    var x: Float
        get() = values[0]
        set(value) {
            values[0] = value
        }
    var y: Float
        get() = values[1]
        set(value) {
            values[1] = value
        }

    operator fun get(index: Int): Float {
        return values[index]
    }

    fun copy(): Vector2 {
        return Vector2(x, y)
    }

    override fun toString(): String {
        return "x:$x y:$y"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Vector2) {
            return false
        }
        if (abs(values[0] - other.values[0]) > 1e-6f) {
            return false
        }
        return !(abs(values[1] - other.values[1]) > 1e-6f)
    }

    override fun hashCode(): Int {
        return values.contentHashCode()
    }

    operator fun plus(v: Vector2): Vector2 {
        return Vector2(x + v.x, y + v.y)
    }

    operator fun plus(value: Float): Vector2 {
        return Vector2(x + value, y + value)
    }

    operator fun minus(v: Vector2): Vector2 {
        return Vector2(x - v.x, y - v.y)
    }

    operator fun minus(value: Float): Vector2 {
        return Vector2(x - value, y - value)
    }

    operator fun times(value: Float): Vector2 {
        return Vector2(x * value, y * value)
    }

    fun scale(value: Float): Vector2 {
        return Vector2(x * value, y * value)
    }

    fun transform(mat: Matrix2): Vector2 {
        // Multiplies a row vector by a row-major Matrix2. For cells [a, b; c, d], (x, y) becomes
        // (x*a + y*c, x*b + y*d).
        return Vector2(x * mat[0] + y * mat[2], x * mat[1] + y * mat[3])
    }

    fun dot(v: Vector2): Float {
        return x * v.x + y * v.y
    }

    operator fun div(value: Float): Vector2 {
        return Vector2(x / value, y / value)
    }

    /**
     * Rotates counterclockwise by the given number of degrees. Both new components are computed
     * before either is stored, so the second formula still uses the old x. For example, (1,0)
     * rotated by 90 becomes about (0,1).
     */
    fun rotate(degree: Float) {
        val rad: Float = degree * 0.017453292f
        val sin = sin(rad.toDouble()).toFloat()
        val cos = cos(rad.toDouble()).toFloat()
        val newX = x * cos - y * sin
        val newY = x * sin + y * cos
        this.x = newX
        this.y = newY
    }

    fun rotated(degree: Float): Vector2 {
        var result = copy()
        result.rotate(degree)
        return result
    }

    /**
     * !!! modifies object in place!!!
     */
    fun normalize() {
        // A zero-length vector gives 1/0, which is infinity, and 0 times infinity makes both
        // components NaN.
        val multiplier: Float = 1.0f / sqrt(x * x + y * y)
        x *= multiplier
        y *= multiplier
    }
}
