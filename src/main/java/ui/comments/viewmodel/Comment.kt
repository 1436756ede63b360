package ui.comments.viewmodel

import model.CommenterInfo

/**
 * A comment of a landscape's thread; a reply names the comment it answers by [parentId].
 */
class Comment(val id: String, val parentId: String?, val author: CommenterInfo, val text: String)
