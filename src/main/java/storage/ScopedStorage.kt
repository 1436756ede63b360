package storage

import android.content.Context

/**
 * The app's files under Android's scoped storage.
 */
class ScopedStorage(private val context: Context)
