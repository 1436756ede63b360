/*
 * Parses hand-written server JSON into ServerShowcaseModel and ServerShowcaseVersionModel and
 * checks how groups with duplicate or missing ids and landscapes with optional flags are read. It
 * then checks that LocalGroupModel fills absent keys with defaults and survives a round trip
 * through toJson.
 */
package yo.lib.mp.model.landscape.showcase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.json.JsonUtil

class ServerShowcaseModelTest {
    @Test
    fun showcaseIsReadFromServerJson() {
        val json = JsonUtil.parse(
            """{"versionTimestamp": "2024-05-01", "totalGroupCount": 3, "groups": [
                {"id": 1, "name": "Snow", "isPremium": true, "landscapes": [{"id": 10}, {"id": 11, "isPremium": false}]},
                {"id": 1, "name": "Snow again"},
                {"name": null}]}"""
        )
        val showcase = ServerShowcaseModel.fromJson(json)
        assertEquals("2024-05-01", ServerShowcaseVersionModel.fromJson(json).versionTimestamp)
        assertEquals(3, showcase.totalGroupCount)
        // Groups with one id collapse to the last; a group without an id gets -1.
        assertEquals(mapOf(1L to "Snow again", -1L to ""), showcase.groupMap().mapValues { it.value.name })
        // Group 0 is still the first "Snow" entry in the list: only groupMap collapses duplicate
        // ids, while groups keeps every entry in order.
        val landscapes = showcase.groups[0].landscapes
        assertEquals(listOf(10, 11), landscapes.map { it.id })
        // An absent landscape isPremium stays null instead of taking its group's true, and an
        // explicit false is kept.
        assertEquals(listOf(null, false), landscapes.map { it.isPremium })
        // The second group has no landscapes key at all, and it reads as an empty list.
        assertTrue(showcase.groups[1].landscapes.isEmpty())
    }

    @Test
    fun localGroupMissingKeysGetFreshDefaults() {
        val model = LocalGroupModel.fromJson(JsonUtil.parse("""{"isNew": true}"""))
        // Only isNew is given, yet isNotified comes out true and timestamp comes out 0.
        assertTrue(model.isNew && model.isNotified)
        assertEquals(0L, model.timestamp)
        model.isNotified = false
        assertFalse(LocalGroupModel.fromJson(model.toJson()).isNotified)
    }
}
