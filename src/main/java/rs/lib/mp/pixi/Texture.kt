package rs.lib.mp.pixi

import rs.lib.mp.task.DisposableBase

/**
 * An image, or the part of one that [frame] covers, in pixels of that image.
 */
open class Texture(@JvmField val frame: Rectangle) : DisposableBase()
