package prefs

import yo.lib.mp.model.options.Options

/**
 * The Android app's options: the model's options tree, stored in the app's database.
 */
class DefaultOptions : Options()
