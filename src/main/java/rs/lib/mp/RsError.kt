package rs.lib.mp

/**
 * An error a task or a request ends with: id is the machine-readable kind, message is shown to
 * the user.
 */
class RsError(val id: String, val message: String) {
    override fun toString() = "RsError(id=$id, message=$message)"
}
