package landscape

import yo.lib.mp.model.location.moment.MomentModelDelta

/**
 * What changed in a landscape's context: [all] (everything, as after a new landscape or place),
 * [landscapeChanged], [light], [day] (the local date), [timeChanged], and the moment's own delta.
 */
class LandscapeContextDelta {
    @JvmField
    var all = false

    @JvmField
    var landscapeChanged = false

    @JvmField
    var light = false

    @JvmField
    var day = false

    @JvmField
    var timeChanged = false

    @JvmField
    var moment: MomentModelDelta? = null

    /**
     * Another name for moment; both read and write the same field.
     */
    var momentDelta: MomentModelDelta?
        get() = moment
        set(value) {
            moment = value
        }
}
