package options

import yo.lib.mp.model.options.OptionsNode

/**
 * The user's choice of notifications: rain coming and the temperature (its leap tomorrow); both
 * off until chosen.
 */
object NotificationOptions : OptionsNode("notification") {
    @JvmField
    val rain = SwitchOption("rain", false)

    @JvmField
    val temperature = SwitchOption("temperature", false)

    init {
        addChild(rain)
        addChild(temperature)
    }
}
