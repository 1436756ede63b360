/*
 * Reloads the fragment's photo first and then its mask.
 */
package photoedit

class RefreshAction(private val fragment: SkyEraserFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshPhoto()
        fragment.refreshMask()
    }
}
