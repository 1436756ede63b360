package rs.lib.mp.script

/**
 * After start it tracks elapsed time and then it finishes
 */
class DurationScript(duration: Long = 1000L) : Script() {
    /**
     * Duration is in the same units as the tick deltas; the script finishes once their sum reaches
     * it.
     */
    var duration = duration
    private var elapsed = 0L

    override fun doStart() {
        // Elapsed time resets on every start, so a restart runs the whole duration again.
        this.elapsed = 0L
    }

    override fun doTick(elapsed: Long) {
        this.elapsed += elapsed
        // Any overshoot is not carried over; with duration 1000 and ticks of 600, it finishes at
        // 1200.
        if (this.elapsed >= duration) {
            this.finish()
        }
    }
}
