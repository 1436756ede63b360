/*
 * Shows a translated moon-phase title with a percentage, plus an arrow sprite whose rotation
 * depends on whether the moon is growing. The text field is added before the arrow in a lazily
 * built layout container with a gap of 2, and getDisplay returns that container. Each update
 * rewrites the text, turns the arrow, invalidates the container and reapplies the host's label
 * color and alpha.
 */
package app.labels

import app.scroll.LayoutContainer
import x6.Localization
import k7.ContainerConfig
import renderhost.PixiRendererHost
import rs.lib.mp.pixi.DisplayObject
import text.TextField
import ui.SpriteHolder
import kotlin.math.PI
import kotlin.math.roundToInt

class MoonPhaseLabel : BaseLabel() {
    private val arrow: SpriteHolder by lazy {
        PixiRendererHost.getInstance().getSpriteTree().createSprite("arrow1").apply {
            setRenderMode(2)
        }.let {
            SpriteHolder(it)
        }
    }
    private val tree: LayoutContainer by lazy {
        val config = ContainerConfig().apply {
            setGap(2f)
        }
        LayoutContainer(config).apply {
            name = "moonPhase"
            addChild(label)
            addChild(arrow)
        }
    }
    private val label: TextField by lazy {
        host.createTextField("[moonPhase]")
    }

    override fun init() {}

    override fun dispose() {}

    override fun getDisplay(): DisplayObject = tree

    override fun updateColors() {
        applyColors()
    }

    override fun update() {
        val moonPhaseTitle = Localization.translate("Moon Phase")
        val allMoonPhaseState = host.model.astro.sunMoonState
        // For example, a moonPhase of 0.347 becomes 34.7, rounds to 35, and gives "35%".
        val phase = (allMoonPhaseState.moonPhase * 100).roundToInt().toString() + "%"
        label.setText("$moonPhaseTitle $phase")
        val isGrowing = host.model.day.isMoonGrowing
        // -155° is about -2.705 rad and -25° is about -0.436 rad.
        val arrowAngle = if (isGrowing) -155f else -25f
        // Degrees to radians
        arrow.setRotation((arrowAngle * PI / 180).toFloat())
        tree.invalidate()
        applyColors()
    }

    /**
     * Color and alpha go on the container rather than on the text field alone.
     */
    private fun applyColors() {
        tree.setColorLight(host.getLabelColor())
        tree.setAlpha(host.getLabelAlpha())
    }

    companion object
}
