package model

/**
 * A commenter as the comments server knows them; [name] is "anonymous" for one who gave none.
 */
class CommenterInfo(val id: String, val name: String)
