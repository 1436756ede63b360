package ui

import rs.lib.mp.pixi.Container
import w6.UiWindow

/**
 * A view shown in a window over the stage.
 */
open class BaseView(protected val win: UiWindow) : Container()
