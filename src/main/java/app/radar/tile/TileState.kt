package app.radar.tile

/**
 * A tile's state as the map's overlay sees it: not asked for yet, loading, or finished, with its
 * tile or with an error.
 */
enum class TileState {
    /**
     * No load asked for; TileStateResolver never returns this state.
     */
    DEFAULT,
    LOADING,
    LOADED,
    ERROR;

    fun isLoaded(): Boolean = this == LOADED

    fun isError(): Boolean = this == ERROR
}
