package app

import settings.Settings

/**
 * The app's own settings store.
 */
object AppSettings : Settings("settings.")
