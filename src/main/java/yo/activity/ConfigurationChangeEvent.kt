package yo.activity

import android.content.res.Configuration
import rs.lib.mp.event.Event

/**
 * The activity's configuration changed to [extra].
 */
class ConfigurationChangeEvent(@JvmField val extra: Configuration) : Event("configurationChange")
