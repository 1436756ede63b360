package app.content

/**
 * Reads the file name from a content uri, e.g. "content://downloads/all/My%20town.yla".
 */
object ContentUriParser {
    /**
     * The file name the uri ends in, null when it has none.
     */
    @JvmStatic
    fun parse(uri: String): FileName? {
        // The last segment comes decoded ("My town.yla"); anything before a slash inside it is
        // dropped.
        val name = android.net.Uri.parse(uri).lastPathSegment?.substringAfterLast('/') ?: return null
        // A uri that ends in a slash has no name.
        return if (name.isEmpty()) null else FileName(name)
    }

    class FileName(val name: String) {
        /**
         * True for a landscape file name.
         */
        fun isValid(): Boolean = name.endsWith(".yla")

        /**
         * True for a name with an extension that can be read.
         */
        fun isReadable(): Boolean = name.contains('.')
    }
}
