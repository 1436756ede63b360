/*
 * Int property delegate that, after each assignment, passes the property with its old and new
 * values to DebugOptions.invalidateOnChange.
 */
package yo.lib.mp.model.options

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DebugOptionsSpecialInlinedObservableClosure15(
    initialValue: Int,
    private val options: DebugOptions,
) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        options.invalidateOnChange(property, oldValue, newValue)
    }
}
