package yo.lib.mp.model.weather.part

/**
 * The sky of a moment's weather: what falls from it.
 */
class Sky(val precipitation: Precipitation)
