package callbacks

import rs.lib.mp.event.EventStream

/**
 * An event stream under the name the host uses.
 */
class Callbacks<T> : EventStream<T>()
