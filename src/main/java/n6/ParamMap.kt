package n6

/**
 * Request parameters by name, kept in the order they were put, so that URLs built from them are
 * the same each time.
 */
typealias ParamMap<K, V> = LinkedHashMap<K, V>
