package m6

/**
 * The part of a day that is dark for people at a place: from [start], civil dusk (the sun 6° below
 * the horizon in the evening), to [end], civil dawn of that day's morning; local times, the wall
 * clock read as UTC. Both are 0 when the sun stays above or below 6° all day.
 */
class DarkTime(val start: Long, val end: Long)
