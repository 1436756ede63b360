package controller

/**
 * A request to show a landscape in a window; [inside] when the user may go back from it to the
 * landscape shown before.
 */
class LandscapeSelectionRequest(val selector: AndroidLandscapeSelector, val landscapeId: String) {
    /**
     * False by default; set it before calling select().
     */
    var inside = false
}
