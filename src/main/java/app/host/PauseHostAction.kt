/*
 * Forwards a pause to the stage of the window's screen renderer.
 */
package app.host

internal class PauseHostAction(private val window: LandscapeWindow) : () -> Unit {
    override fun invoke() {
        window.getWindowScreen().getRenderer().stage.onPause()
    }

}
