/*
 * Unit tests of Vector2 and Matrix2. Turning a vector by a rotation matrix must agree with
 * rotating it directly, and normalize must scale a vector to length one. A Matrix2 built from a
 * Vector3 fills three slots and keeps the value given for the fourth.
 */
package geometry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class GeometryTest {
    @Test
    fun rotationMatrixTurnsLikeRotate() {
        val v = Vector2(1f, 0f)
        assertEquals(Vector2(0f, 1f), v.transform(Matrix2.rotation(90f)))
        assertEquals(v.rotated(30f), v.transform(Matrix2.rotation(30f)))
        // rotated leaves the receiver as it was, rotate changes it
        assertEquals(Vector2(1f, 0f), v)
        v.rotate(180f)
        assertEquals(Vector2(-1f, 0f), v)
    }

    @Test
    fun normalizeGivesUnitLength() {
        val v = Vector2(3f, 4f)
        v.normalize()
        // The length of (3, 4) is 5, so normalizing gives (3/5, 4/5).
        assertEquals(Vector2(0.6f, 0.8f), v)
        assertEquals(1f, v.dot(v), 1e-6f)
    }

    @Test
    fun matrixPacksVector3AndKeepsTheLastSlot() {
        val m = Matrix2(Vector3(0x336699), 5f)
        assertEquals(0.2f, m.get00(), 1e-6f)
        assertEquals(0.4f, m.get01(), 1e-6f)
        assertEquals(0.6f, m.get10(), 1e-6f)
        m.setFromVector3(Vector3(1f, 2f, 3f))
        assertEquals(Matrix2(1f, 2f, 3f, 5f), m)
        // Swapping the first two entries, 1 and 2, gives an unequal matrix.
        assertNotEquals(Matrix2(1f, 2f, 3f, 5f), m.swapFirstTwo())
    }
}
