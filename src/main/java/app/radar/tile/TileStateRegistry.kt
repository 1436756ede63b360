package app.radar.tile

/**
 * The last state reported for each tile of one overlay; a tile starting to load or finishing is
 * passed on to the overlay's [wrapper].
 */
class TileStateRegistry(private val wrapper: TileOverlayWrapper) {
    private val states = HashMap<TileParams, TileState>()

    fun getState(params: TileParams): TileState? = states[params]

    fun setState(params: TileParams, state: TileState) {
        // Stored before the wrapper is told, so getState() already gives the new state inside its
        // callbacks.
        states[params] = state
        if (state == TileState.LOADING) {
            wrapper.onTileLoading(params)
        } else if (state.isLoaded() || state.isError()) {
            wrapper.onTileLoaded(params)
        }
    }
}
