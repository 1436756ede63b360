package rs.lib.mp

import x6.Translator

/**
 * An error a task or a request ends with: id is the machine-readable kind, message is shown to
 * the user; kind names what raised it, when known.
 */
class RsError(val id: String, override val message: String) : Exception(message) {
    var kind: String? = null

    private var detailText: String? = null

    /**
     * Details are kept apart from the message, so the user's text carries no server output.
     */
    constructor(id: String, message: String, details: String?) : this(id, message) {
        detailText = details
    }

    /**
     * What the server or the system said of the error, when known.
     */
    fun getDetails(): String? = detailText

    /**
     * The message in the user's language.
     */
    fun getLocalizedText(): String? = Translator.get(message)

    /**
     * Leaves out kind and details.
     */
    override fun toString() = "RsError(id=$id, message=$message)"
}
