package popup

import rs.lib.mp.event.EventStream

/**
 * Tells when the app's popups open, for the screens that wait until the user is not busy with
 * one.
 */
class PopupMonitor {
    /**
     * Dispatched when the main menu has opened.
     */
    val onMenuOpen = EventStream<Any?>()

    /**
     * Dispatches null, so listeners only learn that the menu opened.
     */
    fun onMenuOpened() {
        onMenuOpen.dispatch(null)
    }

    companion object {
        @JvmStatic
        val instance = PopupMonitor()
    }
}
