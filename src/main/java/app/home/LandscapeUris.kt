/*
 * Derives a landscape id from a link: a numeric last path segment keeps the whole URI as the id,
 * and any other segment becomes a prefixed name. parseLink also takes the link's fragment as a
 * comment id and throws when the link has no fragment.
 */
package app.home

import android.net.Uri

fun parseLink(link: String): LandscapeLink {
    val uri = Uri.parse(link)
    val linkResult = LandscapeLink()
    linkResult.commentoId = checkNotNull(uri.fragment?.replace("commento-", ""))
    // Rebuilt from scheme, authority and path only, so the query and fragment never reach the id.
    val landscapeUri = Uri.Builder()
        .scheme(uri.scheme)
        .authority(uri.authority)
        .path(uri.path)
        .build()
    linkResult.landscapeId = landscapeUri.toString()
    val path = checkNotNull(landscapeUri.lastPathSegment)
    // A non-numeric last segment becomes a prefixed landscape id.
    try {
        path.toInt()
    } catch (e: NumberFormatException) {
        linkResult.landscapeId = "com.yowindow." + path
    }
    return linkResult
}

fun landscapeIdOf(uri: String): String {
    val path = checkNotNull(Uri.parse(uri).lastPathSegment)
    return try {
        path.toInt()
        uri
    } catch (e: NumberFormatException) {
        "com.yowindow." + path
    }
}
