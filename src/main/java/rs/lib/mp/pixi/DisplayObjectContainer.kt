package rs.lib.mp.pixi

/**
 * Another name of [Container], kept for the callers that use it.
 */
typealias DisplayObjectContainer = Container
