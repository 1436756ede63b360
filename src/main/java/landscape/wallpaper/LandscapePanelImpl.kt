/*
 * Keeps the host's landscape name on a translucent strip: init subscribes to the host context's
 * changes and doDispose unsubscribes, and updateName fires onChange only when the shown name
 * really changes.
 */
package landscape.wallpaper

import landscape.LandscapeContextDelta
import panel.LandscapePanel
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.ColorRect
import text.TextField
import yo.lib.mp.gl.landscape.core.LandscapeHost

/**
 * The wallpaper's landscape panel: a dark strip with the name of the landscape on the host,
 * which follows when another landscape comes.
 */
class LandscapePanelImpl(private val host: LandscapeHost) : LandscapePanel() {
    private val background = ColorRect()
    private val nameField = TextField()

    /**
     * Casts every delta on the context's onChange to LandscapeContextDelta and reacts only to
     * landscapeChanged.
     */
    private val contextListener = EventListener<DeltaEvent> { e ->
        if ((e.delta as LandscapeContextDelta).landscapeChanged) updateName()
    }

    init {
        name = "landscape_panel"
        // Gives all four vertices one color, so the strip is flat.
        for (i in 0..3) background.setVertexColor(i, 0x99000000.toInt())
        addChild(background)
        addChild(nameField)
        host.context.onChange.add(contextListener)
        updateName()
    }

    /**
     * The name shown.
     */
    val text: String
        get() = nameField.text

    override fun doLayout() {
        background.setSize(width, height)
        // Insets the name a quarter of the panel height, e.g. 12 for height 48.
        nameField.x = height / 4
        nameField.y = height / 4
    }

    override fun doDispose() {
        host.context.onChange.remove(contextListener)
        super.doDispose()
    }

    private fun updateName() {
        // Empty without a landscape; the id when the manifest has no name.
        val text = if (host.hasLandscape()) host.landscape.info.manifest.name ?: host.landscape.info.id else ""
        if (nameField.text == text) return
        nameField.setText(text)
        onChange.dispatch(Event(Event.changeType()))
    }
}
