/*
 * Maps a text value to its TileType, and returns OTHER when none matches.
 */
package app.radar.tile

fun findByValue(value: String): TileType {
    return TileType.values().firstOrNull { it.value == value } ?: TileType.OTHER
}
