/*
 * Checks loading the town landscape into a stage: the content children and the manifest's parts
 * come in a fixed order, and all parts are attached. An unknown id fails with "landscapeNotFound"
 * when fallback is off and loads the default landscape when it is on.
 */
package yo.lib.mp.gl.landscape.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LandscapeStage
import yo.lib.gl.effects.building.BuildingPart
import yo.lib.gl.town.house.ManifestHousePart
import yo.lib.gl.town.street.StreetLife
import yo.lib.mp.model.landscape.NativeLandscapeIds

@RunWith(RobolectricTestRunner::class)
class LandscapeLoadTaskTest {
    @Test
    fun loadsTheLandscapeOfItsManifestIntoTheStage() {
        val town = LandscapeStage(NativeLandscapeIds.ID_LANDSCAPE_TOWN)
        assertTrue(town.load.isSuccess)
        assertTrue(town.view.isOnStage)
        assertEquals(listOf("sky", "hill", "tower", "lights_tower", "house1", "house2", "road", "ground", "street"), town.view.content.children.map { it.name })
        val parts = town.view.parts
        // The parts come in a different order from the content: the street comes first, and the
        // tower's lights are not a part of their own.
        assertEquals(listOf(StreetLife::class, ManifestHousePart::class, ManifestHousePart::class, BuildingPart::class), parts.map { it::class })
        assertEquals(listOf("street", "house1", "house2", "tower"), parts.map { it.container.name })
        assertTrue(parts.all { it.isAttached })

        val unknown = LandscapeStage("com.example.nowhere", allowFallback = false)
        assertEquals("landscapeNotFound", unknown.load.error?.id)
        assertNull(unknown.load.landscape)

        val fallback = LandscapeStage("com.example.nowhere")
        assertTrue(fallback.load.isSuccess)
        assertEquals(LandscapeLoadTask.DEFAULT_LANDSCAPE_ID, fallback.host.landscape.info.id)
        // The default landscape has only the two house parts.
        assertEquals(listOf("house1", "house2"), fallback.view.parts.map { it.container.name })
    }
}
