package app.home

/**
 * Both fields start empty and are filled by parseLink.
 */
class LandscapeLink {
    var landscapeId = ""
    var commentoId = ""
}
