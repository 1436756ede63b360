/*
 * String property delegate that, after each assignment, passes the property with its old and new
 * values to DebugOptions.invalidateOnChange.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DebugOptionsSpecialInlinedObservableClosure12(
    initialValue: String,
    private val options: DebugOptions,
) : ObservableProperty<String>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
