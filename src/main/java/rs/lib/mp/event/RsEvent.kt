package rs.lib.mp.event

/**
 * Root of the app's events; listeners that take any event are typed with it.
 */
open class RsEvent
