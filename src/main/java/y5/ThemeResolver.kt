package y5

import android.content.Context

object ThemeResolver {
    /**
     * The values of the attributes [attrs] in the theme [style].
     */
    fun resolve(context: Context, style: Int, attrs: IntArray): Values {
        val array = context.obtainStyledAttributes(style, attrs)
        try {
            // Index 0 is the first of attrs; an unset colour gives 0.
            return Values(array.getColor(0, 0))
        } finally {
            // Recycled in finally, so the array is released even when reading throws.
            array.recycle()
        }
    }

    /**
     * [color] is the first attribute's value as a colour.
     */
    class Values(val color: Int)
}
