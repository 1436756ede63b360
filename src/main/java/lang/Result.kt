package lang

/**
 * The result of main-thread work that gives nothing back: such work returns null.
 */
class Result private constructor()
