package http

/**
 * An answer of the app's HTTP client: status, headers (`header(name)`) and body.
 */
typealias Response = okhttp3.Response
