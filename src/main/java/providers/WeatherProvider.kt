package providers

/**
 * A weather provider the user may choose: [id] as the weather server takes it ("default" for the
 * server's own choice), its [name] and an optional [description].
 */
class WeatherProvider @JvmOverloads constructor(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val description: CharSequence? = null,
)
