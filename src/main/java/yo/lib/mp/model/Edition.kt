package yo.lib.mp.model

/**
 * The build's edition: FREE shows ads and sells the unlimited licence, UNLIMITED is paid for.
 */
enum class Edition {
    FREE,
    UNLIMITED
}
