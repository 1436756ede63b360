/*
 * Stand-in for the renderer's GL programs. There is no GL context under Robolectric: the shader
 * manager reads the program's source from the assets (a missing file fails as in the renderer)
 * and compiles nothing; a shader keeps the uniform values it is given and draws nothing.
 */
package rs.lib.mp.pixi

import app.system.RsSystemContext
import l3.ShaderOptions

class ShaderManager {
    private val shaders = HashMap<String, Shader>()

    /**
     * The program of the GLSL file at the asset path, loaded once per path.
     */
    fun load(renderer: MpPixiRenderer, path: String, options: ShaderOptions): Shader =
        shaders.getOrPut(path) {
            val source = RsSystemContext.get().context.assets.open(path).bufferedReader().use { it.readText() }
            Shader(path, source)
        }
}

class Shader(val path: String, val source: String) {
    val uniforms = HashMap<String, Any>()

    fun use() {
    }

    fun setUniformMatrix4fv(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf()
    }

    fun setUniform1i(name: String, value: Int) {
        uniforms[name] = value
    }

    fun setUniform4fv(name: String, value: FloatArray, count: Int) {
        uniforms[name] = value.copyOf()
    }
}
