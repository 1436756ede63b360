package wa

/**
 * One landscape in a category of the landscape lists: the category it is listed under and the
 * landscape's id. Two items are equal when both are the same.
 */
data class LandscapeItem(val groupId: String, val landscapeId: String)
