/*
 * Draws all windows of a building as one batch of GL triangles. addWindow writes four vertices and
 * six indices per window into preallocated arrays, tagging every vertex with a room number.
 * complete() shuffles those room numbers and copies both arrays into direct native-order buffers
 * that doRender feeds to the window shader. Each render passes the room count, roomLitCount,
 * roomIndexOffset and an air color transform as uniforms. Nothing is drawn before complete() has
 * run or while roomLitCount is 0.
 */
package yo.lib.gl.effects.building.lights

import android.opengl.GLES20
import android.opengl.GLES20.glBlendFunc
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glDrawElements
import android.opengl.GLES20.glEnable
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glVertexAttribPointer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.floor
import kotlin.random.Random
import l3.ShaderOptions
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.pixi.GlDisplayObject

class BuildingWindowSheet(val windowCount: Int) : GlDisplayObject() {
    /**
     * Layout per vertex: x, y, r, g, b, a, room index (VERTEX_LENGTH 7). Four vertices make up
     * each window.
     */
    private val vertices: FloatArray
    private val indices: ShortArray
    private lateinit var vertexBuffer: FloatBuffer
    private lateinit var indexBuffer: ShortBuffer
    private var wereBuffersCreated: Boolean = false
    private var windowIndex: Short = 0
    private var isGeometryInvalid: Boolean = false
    /**
     * addWindow tags windows with the current value of this field. shuffleRoomIndices treats it as
     * the total room count, so it must be incremented after each room's windows are added and
     * before complete().
     */
    @JvmField
    var currentRoomCount: Int = 0
    var roomLitCount: Int = 0
    var roomIndexOffset: Int = 0

    // RGBA multiply followed by RGBA add
    private val ctVector: FloatArray = ColorTransformUtil.create()

    init {
        this.vertices = FloatArray(QUAD_VERTEX_COUNT * VERTEX_LENGTH * windowCount)
        this.indices = ShortArray(QUAD_INDEX_COUNT * windowCount)
    }

    private fun createProgramAndUpload() {
        shader = renderer.shaderManager.load(renderer, "shaders/building_window_sheet.glsl", ShaderOptions.empty())
    }

    // Gives the rooms a random order; the windows of a room follow one another in the vertex array
    private fun shuffleRoomIndices() {
        // Draws a random permutation of 0 until roomCount by swap-remove. Each draw takes
        // randomList[randIndex] and fills that slot with the last undrawn entry. Example with 3
        // rooms: if i = 0 draws index 1, that slot receives the value 2.
        val roomCount = currentRoomCount
        val randomList = IntArray(roomCount)
        for (i in 0..<roomCount) randomList[i] = i

        var i = 0
        var j = 0
        while (i < roomCount) {
            val randIndex = floor(((roomCount - i) * Random.nextFloat()).toDouble()).toFloat().toInt()
            val randomInt = randomList[randIndex]
            randomList[randIndex] = randomList[(roomCount - i) - 1]

            // Windows are walked in order, and the run whose room index equals i is relabelled.
            // This depends on the rooms being added as consecutive runs numbered 0, 1, 2, and so
            // on. Later runs keep their old numbers until their turn comes.
            val count = vertices.size / (VERTEX_LENGTH * QUAD_VERTEX_COUNT)
            while (true) {
                if (vertices[j * VERTEX_LENGTH * QUAD_VERTEX_COUNT + 6].toInt() != i) break
                for (k in 0..<QUAD_VERTEX_COUNT) vertices[j * VERTEX_LENGTH * QUAD_VERTEX_COUNT + k * VERTEX_LENGTH + 6] = randomInt.toFloat()
                if (++j > count - 1) break
            }

            i++
        }
    }

    private fun validateGeometry() {
        if (!isGeometryInvalid) return

        isGeometryInvalid = false

        // GL client-side arrays need direct buffers in native byte order. The sizes are 2 bytes
        // per short and 4 bytes per float.
        val byteOrder = ByteOrder.nativeOrder()
        val ib = ByteBuffer.allocateDirect(indices.size * 2).order(byteOrder).asShortBuffer()
        wereBuffersCreated = true

        ib.put(indices)
        ib.position(0)
        this.indexBuffer = ib

        val bb = ByteBuffer.allocateDirect(vertices.size * 4).order(byteOrder).asFloatBuffer()
        bb.put(vertices)
        bb.position(0)

        this.vertexBuffer = bb
    }

    /**
     * The color is read as 0xRRGGBB, and alpha is always 1. At most windowCount windows fit in the
     * preallocated arrays.
     */
    fun addWindow(color: Int, x: Float, y: Float, width: Float, height: Float) {
        val b = (color and 255) / 255f
        val g = ((color shr 8) and 255) / 255f
        val r = ((color shr 16) and 255) / 255f
        val a = 1f
        val roomIndex = currentRoomCount.toFloat()

        var i = 0
        i = Math.floor((windowIndex * QUAD_VERTEX_COUNT * VERTEX_LENGTH).toDouble()).toInt()
        // top left
        vertices[i] = x
        ++i
        vertices[i] = y
        ++i
        vertices[i] = r
        ++i
        vertices[i] = g
        ++i
        vertices[i] = b
        ++i
        vertices[i] = a
        ++i
        vertices[i] = roomIndex
        ++i
        // top right
        vertices[i] = x + width
        ++i
        vertices[i] = y
        ++i
        vertices[i] = r
        ++i
        vertices[i] = g
        ++i
        vertices[i] = b
        ++i
        vertices[i] = a
        ++i
        vertices[i] = roomIndex
        ++i
        // bottom left
        vertices[i] = x
        ++i
        vertices[i] = y + height
        ++i
        vertices[i] = r
        ++i
        vertices[i] = g
        ++i
        vertices[i] = b
        ++i
        vertices[i] = a
        ++i
        vertices[i] = roomIndex
        ++i
        // bottom right
        vertices[i] = x + width
        ++i
        vertices[i] = y + height
        ++i
        vertices[i] = r
        ++i
        vertices[i] = g
        ++i
        vertices[i] = b
        ++i
        vertices[i] = a
        ++i
        vertices[i] = roomIndex

        // Each quad becomes two triangles: (0, 1, 2) are top-left, top-right, bottom-left and (1,
        // 3, 2) are top-right, bottom-right, bottom-left. Both use the window's first vertex
        // number as a base.
        val zeroIndex = (windowIndex * QUAD_VERTEX_COUNT).toShort()
        var k = windowIndex * QUAD_INDEX_COUNT
        indices[k + 0] = (zeroIndex + 0).toShort()
        indices[k + 1] = (zeroIndex + 1).toShort()
        indices[k + 2] = (zeroIndex + 2).toShort()
        indices[k + 3] = (zeroIndex + 1).toShort()
        indices[k + 4] = (zeroIndex + 3).toShort()
        indices[k + 5] = (zeroIndex + 2).toShort()

        ++windowIndex
    }

    /**
     * The shuffle must run before the upload, because validateGeometry copies the arrays as they
     * are at that moment.
     */
    fun complete() {
        shuffleRoomIndices()
        isGeometryInvalid = true
        validateGeometry()
    }

    override fun doInit() {
        createProgramAndUpload()
        validateGeometry()
    }

    override fun doRender(viewMatrix: FloatArray) {
        if (!this.wereBuffersCreated) return
        // With no lit rooms the draw is skipped entirely, so uMaxLitRoomIndex never receives -1.
        if (this.roomLitCount == 0) return

        val program = requireShader()
        program.use()
        program.setUniformMatrix4fv("uMVMatrix", viewMatrix, 1)

        glEnable(GLES20.GL_BLEND)
        glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        glEnableVertexAttribArray(0)
        glEnableVertexAttribArray(1)
        glEnableVertexAttribArray(2)

        // The stride is 7 floats (28 bytes). Position, color and room index begin at float offsets
        // 0, 2 and 6, and setting the buffer position supplies each offset.
        glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.vertexBuffer.position(0))

        glVertexAttribPointer(1, 4, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.vertexBuffer.position(2))

        glVertexAttribPointer(2, 1, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.vertexBuffer.position(6))

        program.setUniform1i("uRoomCount", this.currentRoomCount)
        // The lit count becomes the highest lit room index. Example: 40 lit rooms give 39.
        program.setUniform1i("uMaxLitRoomIndex", this.roomLitCount - 1)
        program.setUniform1i("uRoomIndexOffset", this.roomIndexOffset)

        program.setUniform4fv("uCtMultiply", floatArrayOf(ctVector[0], ctVector[1], ctVector[2], ctVector[3]), 1)
        program.setUniform4fv("uCtAdd", floatArrayOf(ctVector[4], ctVector[5], ctVector[6], ctVector[7]), 1)

        val len = indexBuffer.capacity()
        glDrawElements(GLES20.GL_TRIANGLES, len, GLES20.GL_UNSIGNED_SHORT, indexBuffer)

        glDisableVertexAttribArray(0)
        glDisableVertexAttribArray(1)
        glDisableVertexAttribArray(2)
    }

    override fun toString(): String {
        return super.toString() + ", name=" + name
    }

    fun updateAirColorTransform(v: FloatArray) {
        // Copies as many values as v holds into ctVector. The first four are the RGBA multiply and
        // the next four the RGBA add.
        for (i in 0..<v.size) ctVector[i] = v[i]
    }

    companion object {
        private const val QUAD_INDEX_COUNT: Int = 6
        private const val QUAD_VERTEX_COUNT: Int = 4
        private const val VERTEX_LENGTH: Int = 7
    }
}
