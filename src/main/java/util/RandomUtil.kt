package util

import i6.FloatRange
import kotlin.random.Random

/**
 * Random picks.
 */
object RandomUtil {
    /**
     * A random index of the array; it must not be empty.
     */
    @JvmStatic
    fun randomIndex(array: Array<*>): Int = Random.nextInt(array.size)

    /**
     * A random number from [start] up to [end].
     */
    @JvmStatic
    fun randomRange(start: Float, end: Float): Float = start + (end - start) * Random.nextFloat()
}

/**
 * A random number of the range.
 */
fun randomFloat(range: FloatRange): Float = RandomUtil.randomRange(range.start, range.end)
