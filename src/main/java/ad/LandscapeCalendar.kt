package ad

import yo.lib.mp.model.location.moment.MomentModel

/**
 * The days of a landscape's moment: whether its local date is one of its place's notable dates.
 */
class LandscapeCalendar(private val momentModel: MomentModel) {
    /**
     * True when the moment's local date is the place's notable date [id]; false for a moment
     * without a known place.
     */
    fun isNotableDate(id: Int): Boolean =
        momentModel.locationInfo?.isNotableDate(momentModel.date, id) == true
}
