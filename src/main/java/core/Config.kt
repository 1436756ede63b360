package core

/**
 * timeScale below 1 speeds scripted animation up; 2 doubles each timer period.
 */
object Config {
    /**
     * Multiplies script timer periods; above 1 slows scripted animation down.
     */
    @JvmField
    var timeScale = 1f
}
