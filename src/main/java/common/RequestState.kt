package common

/**
 * Where a request to a server stands.
 */
enum class RequestState {
    LOADING,
    /**
     * Only Resource.success builds this state, the only one carrying data.
     */
    SUCCESS,
    ERROR
}
