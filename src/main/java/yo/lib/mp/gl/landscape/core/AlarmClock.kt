package yo.lib.mp.gl.landscape.core

/**
 * The clock of a landscape: opening it opens the alarm list, in the way its owner sets.
 */
class AlarmClock {
    private var onOpenAlarmList: (() -> Unit)? = null

    fun setOnOpenAlarmList(callback: () -> Unit) {
        onOpenAlarmList = callback
    }

    fun openAlarmList() {
        // Does nothing until an owner sets the callback; a later setting replaces it.
        onOpenAlarmList?.invoke()
    }
}
