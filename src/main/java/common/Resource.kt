package common

/**
 * A result on its way: loading, loaded with its [data], or failed.
 */
class Resource<T>(val state: RequestState, val data: T?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(RequestState.LOADING, null)

        /**
         * data may still be null when T is a nullable type.
         */
        fun <T> success(data: T): Resource<T> = Resource(RequestState.SUCCESS, data)

        fun <T> error(): Resource<T> = Resource(RequestState.ERROR, null)
    }
}
