package app.radar.tile

// Orders time moments by their time value.
class TileComparator<T> : Comparator<T> {
    /**
     * Both arguments must be TimeMoment, or the cast throws ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as TimeMoment).time, (o2 as TimeMoment).time)
    }
}
