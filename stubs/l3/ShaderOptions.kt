/*
 * Stand-in for the renderer's shader options (the #define lines a GL program is compiled with).
 * The stand-in renderer compiles nothing; the options only travel with the load call.
 */
package l3

class ShaderOptions private constructor(val defines: List<String>) {
    companion object {
        @JvmStatic
        fun empty() = ShaderOptions(emptyList())
    }
}
