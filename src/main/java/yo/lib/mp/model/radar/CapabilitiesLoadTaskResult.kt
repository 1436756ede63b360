/*
 * Mutable so that the load task can add capabilities after the token is obtained.
 */
package yo.lib.mp.model.radar

data class CapabilitiesLoadTaskResult(var authenticationData: AuthenticationData?, var capabilities: Capabilities?)
