/*
 * Pairs parsed capabilities with the time, in milliseconds, at which they were received; that time
 * drives expiry.
 */
package yo.lib.mp.model.radar

data class Capabilities(val capabilitiesData: CapabilitiesData, val timestamp: Long)
