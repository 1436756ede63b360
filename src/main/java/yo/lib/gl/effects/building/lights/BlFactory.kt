/*
 * Picks window colors for building lights from three fixed palettes: a living-room palette, a
 * business palette and a duty palette. Business picks are also darkened by a random amount. The
 * duty and living pickers take an optional color and only choose a palette color when it is -1.
 */
package yo.lib.gl.effects.building.lights

import rs.lib.mp.color.ColorUtil

object BlFactory {
    private val LIVING_ROOM_COLORS = intArrayOf(
        0xF6E0CF,
        0xF3DFBA,
        0xE7E2D9,
        0xF6BB65,
        0xECE4D8,
        0xA1D2D5,
        0xC4C0D0,
        0xF7DEAA,
        0xF2E0D1,
        0xFFCC9E,
        0xF29F89,
        0xEBAF81,
        0xEA9472,
        0xF5D8DD,
        0xD2D1DD,
        0xC5DAD9,
        0xFEE1DC,
        0xF1E9D6,
        0xFFE3CC,
        0xFFD78D,
        0xFFF0AE,
        0xFFDE90,
        0xFFEC7D,
        0xFAD873,
        0xFEF0AD,
        0xFFDC99,
        0xD5EBBC,
        0xD4ECDD,
        0x89C5DD,
        0x95DEDC,
        0xFFCF96,
        0xFFCDA6,
    )

    private val BUSINESS_ROOM_COLORS = intArrayOf(
        0xEAF4C8,
        0xEEF3F9,
        0xD9D6E7,
        0xEEF1FD,
        0xE6DFEF,
        0xA6F3E8,
        0xEEF1DE,
        0xBBEEE9,
        0xDCEEF1,
        0xEAEEC4,
        0xDDF2E5,
        0xBEF6FF,
        0xACF3F3,
        0xD7F6E9,
        0xCEF1D3,
        0xEBF5EC,
        0xD4F6F5,
        0xEEF6DB,
        0xD4F4F8,
        0xE2F3F4,
        0xEEF5FC,
        0xDDF6FF,
        0xE6F6FF,
        0xC6D5F1,
        0x61C0F0,
        0xCEE5F2,
        0xEBEEF5,
        0xD6F6FB,
        0xCBF6FF,
        0xE8E5FE,
        0xB5EEFC,
        0xCDF6FF,
    )

    private val DUTY_ROOM_COLORS = intArrayOf(
        0x89C5DD,
        0x000000,
    )

    @JvmStatic
    fun randomiseBusinessWindowColor(): Int {
        // Math.random() is in [0, 1), so for the 32 entries the product is in [0, 32) and floor
        // gives an index from 0 to 31.
        val randomColorIndex = Math.floor(Math.random() * BUSINESS_ROOM_COLORS.size.toDouble()).toInt()
        val color = BUSINESS_ROOM_COLORS[randomColorIndex]
        // The brightness argument is -0.5 + 0.5 * r for r in [0, 1), so it lies in [-0.5, 0).
        return ColorUtil.adjustBrightness(color, (-0.5f + 0.5f * Math.random()).toFloat())
    }

    @JvmStatic
    fun randomiseDistantWindowColor(): Int {
        val randomColorIndex = Math.floor(Math.random() * LIVING_ROOM_COLORS.size.toDouble()).toInt()
        return LIVING_ROOM_COLORS[randomColorIndex]
    }

    @JvmStatic
    @JvmOverloads
    fun randomiseDutyWindowColor(color: Int = -1): Int {
        // -1 acts as the "no color given" marker, so the value 0xFFFFFFFF cannot be passed through
        // as a real color.
        return if (color == -1) {
            DUTY_ROOM_COLORS[0]
        } else {
            color
        }
    }

    @JvmStatic
    @JvmOverloads
    fun randomiseLivingWindowColor(color: Int = -1): Int {
        return if (color == -1) {
            val randomColorIndex = Math.floor(Math.random() * LIVING_ROOM_COLORS.size.toDouble()).toInt()
            LIVING_ROOM_COLORS[randomColorIndex]
        } else {
            color
        }
    }
}
