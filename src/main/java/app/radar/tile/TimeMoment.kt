package app.radar.tile

import time.TimeUtil

/**
 * One time step of a radar layer: [period] as the service writes it in its capabilities and tile
 * URLs, [time] the same moment in milliseconds.
 */
data class TimeMoment(val period: String) {
    /**
     * Parsed once, when the moment is made; being outside the constructor, equals and hashCode go
     * by period alone.
     */
    val time: Long = TimeUtil.parseTime(period)
}
