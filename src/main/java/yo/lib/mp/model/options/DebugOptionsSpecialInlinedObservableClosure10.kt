/*
 * Boolean property delegate that, after every assignment, forwards the property plus old and new
 * values to DebugOptions.invalidateOnChange.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DebugOptionsSpecialInlinedObservableClosure10(
    initialValue: Boolean,
    private val options: DebugOptions,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
