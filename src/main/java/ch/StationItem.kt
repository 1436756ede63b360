package ch

/**
 * A row of a location's weather settings: the weather of kind [key] ("current", "forecast") under
 * [title]; [id] is its place in the list.
 */
class StationItem(val id: Int, val key: String, val title: String)
