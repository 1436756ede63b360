package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The surprises a landscape's manifest adds to the surprise menu, in their order
 * ("surpriseMenuUi": {"children": [{"id", "label", "emoji"}...]}).
 */
class SurpriseMenuUi(val children: List<Item>) {
    /**
     * A surprise of the landscape: [id] starts it, [label] is its English name.
     */
    class Item(val id: String, val label: String, val emoji: String?)

    companion object {
        /**
         * Entries without an id are left out; a missing label reads as the id.
         */
        fun fromJson(json: JsonObject): SurpriseMenuUi {
            // A missing "children", or one that is not an array, gives an empty menu. Entries keep
            // the array's order.
            val items = (json["children"] as? JsonArray).orEmpty().mapNotNull { child ->
                val id = JsonUtil.getString(child, "id") ?: return@mapNotNull null
                // Example: {"id": "x"} gives label "x" and a null emoji.
                Item(id, JsonUtil.getString(child, "label") ?: id, JsonUtil.getString(child, "emoji"))
            }
            return SurpriseMenuUi(items)
        }
    }
}
