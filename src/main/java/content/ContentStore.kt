package content

import android.content.Context

/**
 * The content (documents, media) the app reads and writes through Android's content resolver.
 */
class ContentStore(private val context: Context)
