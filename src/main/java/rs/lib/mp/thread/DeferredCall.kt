/*
 * Pairs a deferred lambda with its name; isDone lets Deferrer skip it mid-drain.
 */
package rs.lib.mp.thread

class DeferredCall(
    val body: () -> Unit,
    private val taskName: String
) {
    var isDone: Boolean = false

}
