package scene

/**
 * Scene settings that the start sets.
 */
object Config {
    /**
     * A test run, in which scenes skip what a test does not need.
     */
    @JvmField
    var test = false
}
