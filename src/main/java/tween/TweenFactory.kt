/*
 * Makes a Tween for the given display object, as a static call that Java code can use.
 */
package tween

import animation.Tween
import rs.lib.mp.pixi.DisplayObject

object TweenFactory {
    @JvmStatic
    fun create(target: DisplayObject): Tween = Tween(target)
}
