/*
 * Float property delegate that, after each assignment, passes the property with its old and new
 * values to the owning Parallax's invalidateOnChange.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DebugOptionsParallaxSpecialInlinedObservableClosure8(
    initialValue: Float,
    private val parallax: DebugOptions.Parallax,
) : ObservableProperty<Float>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
        parallax.invalidateOnChange(property, oldValue, newValue)
    }
}
