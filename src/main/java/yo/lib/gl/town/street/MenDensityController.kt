/*
 * Maps the local hour to a street population density between 1/12 and 1 using a fixed
 * interpolator. The peaks come at hours 8–9 and 18–19, and the night value is 1/12 at hour 0.
 * Setting debugDensity to any non-NaN value bypasses the interpolator.
 */
package yo.lib.gl.town.street

import ad.LandscapeContext
import rs.lib.mp.interpolator.Interpolator
import rs.lib.mp.interpolator.InterpolatorPoint

class MenDensityController (val context:LandscapeContext){

    /**
     * NaN means unset. Any other value is returned as the density regardless of the hour.
     */
    var debugDensity = Float.NaN


    /**
     * Returns the current street population density, or debugDensity when it is set.
     */
    fun findCurrentDensity(): Float {
        if (!debugDensity.isNaN()) return debugDensity
        var localRealHour = context.time.localRealHour
        return ourDensityInterpolator.get(localRealHour)
    }

    companion object {
        private val ourDensityInterpolator = Interpolator(arrayOf(
                InterpolatorPoint(0f, 1 / 12f),
                InterpolatorPoint(7f, 4 / 12f),
                InterpolatorPoint(8f, 12 / 12f),
                InterpolatorPoint(9f, 12 / 12f),
                InterpolatorPoint(10f, 7 / 12f),
                InterpolatorPoint(17f, 7 / 12f),
                InterpolatorPoint(18f, 12 / 12f),
                InterpolatorPoint(19f, 12 / 12f),
                InterpolatorPoint(21f, 9 / 12f),
                InterpolatorPoint(22f, 5 / 12f),
                InterpolatorPoint(23f, 2 / 12f)
        ))
    }

}
