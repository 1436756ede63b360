/*
 * Holds a 2x2 float matrix as four values in row-major order: index 0 is cell 00, 1 is 01, 2 is 10
 * and 3 is 11. The cells can be reached by index, by named cell, or by row and column vectors.
 * Operators and copy return new matrices, while the setters write into this one. Vector2.transform
 * multiplies a row vector by this layout, and rotation builds matrices for it.
 */
package geometry

import kotlin.math.cos
import kotlin.math.sin

class Matrix2 {
    /**
     * This is the live storage. Only replacing the array is private, so writing to its elements
     * changes the matrix.
     */
    var values = FloatArray(4)
        private set

    constructor() {}

    constructor(value: Float) {
        values[0] = value
        values[1] = value
        values[2] = value
        values[3] = value
    }

    constructor(
        x1: Float,
        x2: Float,
        y1: Float,
        y2: Float
    ) {
        values[0] = x1
        values[1] = x2
        values[2] = y1
        values[3] = y2
    }

    constructor(x: Vector2, y: Vector2) {
        values[0] = x[0]
        values[1] = x[1]
        values[2] = y[0]
        values[3] = y[1]
    }

    /**
     * Packs the vector's x, y and z into cells 00, 01 and 10, and the float into 11. toVector3
     * reads the first three back.
     */
    constructor(x: Vector3, y: Float) {
        values[0] = x[0]
        values[1] = x[1]
        values[2] = x[2]
        values[3] = y
    }

    fun copy(): Matrix2 {
        return Matrix2(get00(), get01(), get10(), get11())
    }

    /**
     * Exchanges only cells 00 and 01, so (1,2,3,4) becomes (2,1,3,4).
     */
    fun swapFirstTwo(): Matrix2 {
        return Matrix2(get01(), get00(), get10(), get11())
    }

    operator fun get(index: Int): Float {
        return values[index]
    }

    fun set(index: Int, value: Float) {
        values[index] = value
    }

    fun getRow0(): Vector2 {
        return Vector2(get00(), get01())
    }

    fun setRow0(value: Vector2) {
        set00(value.x)
        set01(value.y)
    }

    fun getColumn0(): Vector2 {
        return Vector2(get00(), get10())
    }

    fun getRow1(): Vector2 {
        return Vector2(get10(), get11())
    }

    fun setRow1(value: Vector2) {
        set10(value.x)
        set11(value.y)
    }

    fun get00(): Float {
        return values[0]
    }

    fun get01(): Float {
        return values[1]
    }

    fun get10(): Float {
        return values[2]
    }

    fun get11(): Float {
        return values[3]
    }

    fun set00(value: Float) {
        values[0] = value
    }

    fun set01(value: Float) {
        values[1] = value
    }

    fun set10(value: Float) {
        values[2] = value
    }

    fun set11(value: Float) {
        values[3] = value
    }

    /**
     * Overwrites the first three cells and leaves cell 11 as it was.
     */
    fun setFromVector3(value: Vector3) {
        set00(value.x)
        set01(value.y)
        set10(value.z)
    }

    fun toVector3(): Vector3 {
        return Vector3(get00(), get01(), get10())
    }

    fun setColumn0(value: Vector2) {
        set00(value.x)
        set10(value.y)
    }

    override fun toString(): String {
        return "x:" + get00() + " y:" + get01() + " z:" + get10() + " w:" + get11()
    }

    /**
     * Compares each cell within an absolute tolerance of 1e-6, so values that differ only by
     * rounding still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Matrix2) {
            return false
        }
        if (Math.abs(values[0] - other.values[0]) > 1e-6f) {
            return false
        }
        if (Math.abs(values[1] - other.values[1]) > 1e-6f) {
            return false
        }
        if (Math.abs(values[2] - other.values[2]) > 1e-6f) {
            return false
        }
        return !(Math.abs(values[3] - other.values[3]) > 1e-6f)
    }

    override fun hashCode(): Int {
        return values.contentHashCode()
    }

    operator fun plus(v: Matrix2): Matrix2 {
        return Matrix2(
            values[0] + v.values[0],
            values[1] + v.values[1],
            values[2] + v.values[2],
            values[3] + v.values[3]
        )
    }

    /**
     * Subtracts the scalar from every cell, not only from the diagonal.
     */
    operator fun minus(value: Float): Matrix2 {
        return Matrix2(values[0] - value, values[1] - value, values[2] - value, values[3] - value)
    }

    operator fun times(value: Float): Matrix2 {
        return Matrix2(values[0] * value, values[1] * value, values[2] * value, values[3] * value)
    }

    /**
     * This is an element-wise product, not a matrix product.
     */
    fun multiplyComponents(v: Matrix2): Matrix2 {
        return Matrix2(
            values[0] * v.values[0],
            values[1] * v.values[1],
            values[2] * v.values[2],
            values[3] * v.values[3]
        )
    }

    companion object {
        /**
         * @param angle in degrees
         */
        fun rotation(angle: Float): Matrix2 {
            // Converts degrees to radians, since pi/180 is about 0.017453292.
            val rad: Float = angle * 0.017453292f
            val sin = sin(rad.toDouble()).toFloat()
            val cos = cos(rad.toDouble()).toFloat()
            // Builds the row-major matrix [cos, sin; -sin, cos]. With Vector2.transform, a 90
            // degree rotation sends (1,0) to (0,1).
            return Matrix2(cos, sin, -sin, cos)
        }
    }
}
