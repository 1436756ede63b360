/*
 * A predicate that is true only for a string equal to the stored location id.
 */
package yo.lib.mp.model.location

internal class LocationManagerRemoveRecentClosure3(private val myLocationId: String) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return it == myLocationId
    }
}
