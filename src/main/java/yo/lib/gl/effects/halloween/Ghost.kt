package yo.lib.gl.effects.halloween

import kotlin.math.max
import landscape.LandscapeContextDelta
import rs.lib.mp.color.ColorTransformUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import rs.lib.mp.gl.actor.Actor2dEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.script.Script
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapeView

/**
 * A ghost haunting a landscape: the symbol [asset] (its "body" and "face" parts) shown as an actor
 * named [name]. Once started it fades in, stays for lifeDelayMs, fades out and sends onFinish; an
 * autodispose ghost is disposed then. It shows at its own size at the depth identityVolumeZ,
 * smaller farther away, facing its direction; its body is seen through at bodyAlpha, and its parts
 * take the landscape's light unless applyLightToBody or applyLightToFace is off.
 */
class Ghost(view: LandscapeView, asset: DisplayObject, name: String) : LandscapeActor(view, Container()) {
    val onFinish = EventStream<Actor2dEvent>()

    /**
     * Stands for the actor's toDisposeOnExit, which init turns off.
     */
    var autodispose: Boolean
        get() = toDisposeOnExit
        set(value) {
            toDisposeOnExit = value
        }

    var bodyAlpha = 1f
    var applyLightToBody = true
    var applyLightToFace = true
    /**
     * NaN keeps the ghost at scale 1 whatever its depth.
     */
    var identityVolumeZ = Float.NaN
    var lifeDelayMs = 10000f

    /**
     * Without a "body" child, or when the asset is not a Container, the whole asset is the body
     * and face is null.
     */
    private val body: DisplayObject = (asset as? Container)?.getChildByNameOrNull("body") ?: asset
    private val face: DisplayObject? = (asset as? Container)?.getChildByNameOrNull("face")
    private val colorTransform = ColorTransformUtil.create()

    private val onContextChange = EventListener<DeltaEvent> { e ->
        val delta = e.delta as LandscapeContextDelta
        if (delta.all || delta.light) updateLight()
    }

    init {
        this.name = name
        container.addChild(asset)
        if (view.isProjected) projector = view.projector
        toDisposeOnExit = false
        // Unseen until LifeScript fades it in.
        alpha = 0f
    }

    fun start() {
        // identityVolumeZ 200 at worldZ 400 shows the ghost at half size.
        val scale = if (identityVolumeZ.isNaN()) 1f else identityVolumeZ / worldZ
        // directionSign mirrors it horizontally to face its way.
        container.scaleX = scale * directionSign
        container.scaleY = scale
        body.alpha = bodyAlpha
        updateLight()
        runScript(LifeScript())
    }

    override fun doAdded() {
        // Listens only while added, so a removed ghost keeps its last light.
        landscapeView.context.onChange.add(onContextChange)
    }

    override fun doRemoved() {
        landscapeView.context.onChange.remove(onContextChange)
    }

    override fun doDispose() {
        parent?.removeChild(this)
        super.doDispose()
    }

    private fun updateLight() {
        // Depth against the projector's pivot: worldZ 300 with pivotZ 600 gives 0.5; NaN with no
        // projector.
        val distance = if (projector == null) Float.NaN else worldZ / projector.pivotZ
        landscapeView.context.updateColorTransform(colorTransform, distance)
        // Null takes off any transform, so that part keeps its own colours.
        body.setColorTransform(if (applyLightToBody) colorTransform else null)
        face?.setColorTransform(if (applyLightToFace) colorTransform else null)
    }

    /**
     * The ghost's life on the landscape's ticker: fading in, staying, fading out.
     */
    private inner class LifeScript : Script() {
        private var time = 0f

        override fun doTick(elapsed: Long) {
            // elapsed is in ms.
            time += elapsed
            // By default the life lasts 1500 + 10000 + 1500 = 13000 ms.
            val end = lifeDelayMs + 2 * FADE_MS
            // Fades linearly: 750 ms in, alpha is 0.5; max keeps it at 0 when a tick passes the
            // end.
            alpha = when {
                time < FADE_MS -> time / FADE_MS
                time < FADE_MS + lifeDelayMs -> 1f
                else -> max(0f, (end - time) / FADE_MS)
            }
            if (time >= end) finish()
        }

        override fun doFinish() {
            // A cancelled life sends no onFinish.
            if (!isCancelled) onFinish.dispatch(Actor2dEvent("finish", this@Ghost))
        }
    }

    private companion object {
        const val FADE_MS = 1500f
    }
}
