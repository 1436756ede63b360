package yo.lib.mp.model.location.moment

/**
 * What changed in a [MomentModel] since its last apply(): its place ([location], null when it
 * stayed), its time ([moment]) and so the sky ([astro]), its [weather].
 */
class MomentModelDelta {
    /**
     * Null when the place has not changed since the last apply().
     */
    @JvmField
    var location: LocationDelta? = null

    @JvmField
    var moment = false

    /**
     * Set by every day update, so it comes with each place change and each time change.
     */
    @JvmField
    var astro = false

    @JvmField
    var weather = false

    class LocationDelta {
        /**
         * True when the moment moved to another place.
         */
        @JvmField
        var switched = false
    }
}
