package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

/**
 * List of image layers offered by the radar server.
 */
class CapabilitiesData {
    var images: List<ImageData>? = null

    /**
     * Returns the first image with a matching id, or null when none match or images is unset.
     */
    fun getImageData(id: Int): ImageData? {
        return images?.firstOrNull { imageData -> imageData.id == id }
    }

    companion object {
        /**
         * radar and precipitation forecast for Europe
         */
        const val ID_EUROPE_RADAR_AND_PRECIP_FORECAST = 5

        /**
         * radar and precipitation forecast for North America
         */
        const val ID_NORTH_AMERICA_RADAR_AND_PRECIP_FORECAST = 10

        /**
         * global precipitation forecast.
         */
        const val ID_GLOBAL_PRECIP_FORECAST = 1

        /**
         * global precipitation forecast, 15 min.
         */
        const val ID_GLOBAL_PRECIP_FORECAST_15MIN = 22

        /**
         * radar and extrapolation for Japan
         */
        const val ID_JAPAN_RADAR_AND_EXTRAPOLATION = 20

        /**
         * radar and precipitation forecast for Australia
         */
        const val ID_AUSTRALIA_RADAR_AND_PRECIP_FORECAST = 21

        /**
         * Returns null only when the images array is missing. Entries that fail to parse are
         * skipped, so the result may hold an empty list.
         */
        fun parseJson(json: JsonElement): CapabilitiesData? {
            val imagesJa = JsonUtil.getArray(json, "images") ?: return null
            val images = mutableListOf<ImageData>()
            for (ja in imagesJa) {
                val image = ImageData.parseJson(ja) ?: continue
                images += image
            }
            val result = CapabilitiesData()
            result.images = images
            return result
        }
    }
}
