/*
 * Declares an empty view for the overflow menu, built on a window.
 */
package app.home

import ui.BaseView
import w6.UiWindow

class OverflowMenuView(win: UiWindow) : BaseView(
	win
) {
}
