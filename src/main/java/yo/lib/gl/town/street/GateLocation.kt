package yo.lib.gl.town.street

import rs.lib.mp.pixi.Point
import rs.lib.mp.script.Script
import yo.lib.gl.town.man.Man

/**
 * Street location through which a man can leave the street for another area, e.g. a plaza.
 */
open class GateLocation : StreetLocation() {

    open var isBusy = false
    protected var tempPoint = Point()

    /**
     * Called when a man picks this gate; does nothing by default.
     */
    open fun selected(man: Man) {
    }

    /**
     * Called when a man spawns at this gate; does nothing by default.
     */
    open fun spawn(man: Man) {
    }

    /**
     * Creates the script that takes the man through the gate; none by default.
     */
    open fun createExitScript(man: Man, bottomLine: Float): Script? {
        return null
    }
}
