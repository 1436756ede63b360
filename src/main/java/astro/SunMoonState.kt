package astro

/**
 * Where the sun and the moon stand at one moment: [moonPhase] is the lit share of the moon's disc,
 * 0 at new moon and 1 at full moon.
 */
class SunMoonState {
    /**
     * A val: the object is never replaced, only its fields change.
     */
    @JvmField
    val sunPosition = SunPosition()

    @JvmField
    var moonPhase = 0.0
}
