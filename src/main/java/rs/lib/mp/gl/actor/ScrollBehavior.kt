/*
 * Moves an actor horizontally at its vx until it passes one of two world-space limits, then
 * finishes the behavior. It can also steer a spatial sound's pan and volume from the actor's
 * screen position. doStart converts the screen limits to world limits once, doTick advances and
 * clamps the position, and doPlay and doFinish pause, stop and release the sound.
 */
package rs.lib.mp.gl.actor

import sound.SpatialSound

open class ScrollBehavior(actor: Actor) : ActorBehavior(actor) {

    private var minX = 0f
    private var maxX = 0f

    @JvmField
    var startX = 0f

    @JvmField
    var endX = 100f

    @JvmField
    var target: SpatialSound? = null

    @JvmField
    var screenWidth=Float.NaN

    @JvmField
    var fadeLength=0f

    @JvmField
    var scale=1f

    /** Updates the pan and the volume of the target from the actor's screen position. */
    private fun updateTarget() {
        // Volume fades in over fadeLength past startX and fades out over fadeLength before endX;
        // e.g. startX 0, fadeLength 100 and screenX 50 give fadePos 0.5.
        var dist = actor.screenX-startX
        if (dist>fadeLength) {
            dist=endX-actor.screenX
        }
        var fadePos = if (dist<fadeLength) dist/fadeLength else 1f
        var attenPos = 0f
        if (!screenWidth.isNaN()) {
            // Maps the screen to a pan of -1..1; e.g. screenX 200 on a width of 800 gives -0.5.
            attenPos = actor.screenX/screenWidth*2-1
        }
        val attenMultiplier = fadePos*scale
        target?.setPan(attenPos)
        target?.setVolume(attenMultiplier)
    }

    protected fun getMinX(): Float {
        return this.minX
    }

    protected fun getMaxX(): Float {
        return this.maxX
    }

    override fun doFinish() {
        target?.stop()
        target?.setPaused(true)
        target = null
    }

    override fun doPlay(play: Boolean) {
        super.doPlay(play)
        target?.setPaused(!play)
    }

    override fun doStart() {
        val projector = actor.projector
        minX = this.startX
        maxX = endX
        if (projector != null) {
            minX = projector.unprojectX(this.startX, actor.worldZ)
            maxX = projector.unprojectX(maxX, actor.worldZ)
        }
        // Widening each limit by half the actor's width lets the actor move fully past the edge
        // before the behavior finishes.
        minX -= actor.width/2
        maxX += actor.width/2
        target?.setPaused(!isPlay)
        target?.start()
    }

    override fun doTick(dt: Long) {
        // dt is in milliseconds and vx is per second; a dx of zero falls into the minX check.
        val dx = dt * actor.vx / 1000
        val x = actor.worldX + dx
        if (dx > 0) {
            if (x > maxX) {
                actor.worldX = maxX
                finish()
                return
            }
        } else if (x < minX) {
            actor.worldX = minX
            finish()
            return
        }
        actor.worldX = x
        if (target != null) {
            updateTarget()
        }
    }

}
