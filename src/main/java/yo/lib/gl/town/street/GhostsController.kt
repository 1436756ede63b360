/*
 * Places ghost actors at fixed landscape points, plus a single "death" ghost that appears only
 * while calendar notable date 1 is active. pointsTaken records which ghost occupies each entry of
 * vectorPoints, so two actors never share a point. Each ghost releases its point when its finish
 * event fires. The caller must set vectorPoints before doStart, which allocates the occupancy
 * array and syncs the delay range and the death ghost. Later, doLandscapeContextChange re-syncs
 * both whenever the landscape or the time changes.
 */
package yo.lib.gl.town.street

import landscape.LandscapeContextDelta
import util.RandomUtil
import i6.Direction
import i6.FloatRange
import core.Log
import rs.lib.mp.event.EventListener
import rs.lib.mp.gl.actor.Actor2dEvent
import yo.lib.gl.effects.halloween.Ghost
import yo.lib.gl.stage.landscape.LandscapePoint

class GhostsController(streetLife: StreetLife) : AbstractStreetSpawnController(streetLife) {

    private var ghostCount: Int = 0
    private lateinit var pointsTaken: Array<Ghost?>
    private var death: Ghost? = null
    /**
     * When a regular ghost finishes, this unsubscribes, disposes it, frees its point and
     * decrements the live count that doSpawn checks.
     */
    private val onGhostFinish = object : EventListener<Actor2dEvent> {
        override fun onEvent(e: Actor2dEvent) {
            var ghost = e.actor as Ghost
            ghost.onFinish.remove(this)
            ghost.dispose()
            releasePoint(ghost)
            ghostCount--
        }
    }
    private val onDeathFinish = object: EventListener<Actor2dEvent> {
        // The order matters here. disposeDeath sets death to null, so the following
        // updateDeathLife sees a mismatch and spawns a fresh death while the notable date still
        // holds.
        override fun onEvent(event: Actor2dEvent) {
            releasePoint(death)
            disposeDeath()
            updateDeathLife()
        }
    }
    lateinit var vectorPoints: Array<LandscapePoint>

    override fun doCanSpawn(): Boolean {
        val context = streetLife.context
        if (!GHOSTS_ENABLED) {
            return false
        }
        // While GHOSTS_ENABLED is false this always returns false, so only the death ghost, which
        // updateDeathLife creates directly, can appear.
        return context.calendar.isNotableDate(1)
    }

    /**
     * The scan starts at a random index and walks circularly through all n slots, returning the
     * first vacant one, or -1 if every slot is taken. For example, with n = 4, a start of 2 and
     * slots 2 and 3 taken, the walk wraps around and returns 0.
     */
    private fun randomiseVacantPointIndex(): Int {
        var index = RandomUtil.randomIndex(vectorPoints)
        var n = vectorPoints.size
        for (i in 0..n - 1) {
            if (pointsTaken[index] == null) return index
            index++;
            if (index == n) index = 0
        }
        return if (pointsTaken[index] == null) index else -1
    }

    private fun releasePoint(ghost: Ghost?) {
        var n = pointsTaken.size
        for (i in 0..n - 1) {
            if (ghost == pointsTaken[i]) {
                pointsTaken[i] = null
                return
            }
        }
    }

    private fun disposeDeath() {
        if (death == null
            ) return
        releasePoint(death!!)
        if (death!!.parent !=null) streetLife.container.removeChild(death!!)
        death!!.onFinish.remove(onDeathFinish)
        death!!.dispose()
        death = null
    }

    override fun doDispose() {
        if (death != null) disposeDeath()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (!delta.landscapeChanged && !delta.timeChanged){
            return
        }
        updateDelayRange()
        updateDeathLife()
    }

    override fun doProvidePopulateCount(): Int {
        return 1
    }

    override fun doSpawn(entrance: Boolean) {
        // Spawning is capped once more than 3 ghosts are alive, so at most 4 ghosts exist at a
        // time, not counting death.
        if (ghostCount > 3) return
        spawnGhost()
    }

    override fun doStart() {
        pointsTaken = arrayOfNulls(vectorPoints.size)
        updateDelayRange()
        updateDeathLife()
    }

    private fun spawnDeath() {
        // Only one death ghost may exist, and callers reach this through updateDeathLife only when
        // death is null.
        if (death != null
            ) throw IllegalStateException("death is not null")
        var asset = streetLife.actorsSpriteTree.createDisplayObject("DeathSymbol")
        val ghost = Ghost(streetLife.view, asset, "death")
        ghost.zOrderUpdateEnabled = true
        ghost.identityVolumeZ = IDENTITY_VOLUME_Z * streetLife.vectorScale;
        streetLife.container.addChild(ghost)
        ghost.onFinish.add(onDeathFinish)
        var projector = streetLife.view.projector
        var vectorScale = streetLife.vectorScale
        // checkNotNull throws an IllegalStateException when every point is already occupied.
        var p = checkNotNull(takeRandomPoint(ghost))
        ghost.worldX = p.x * vectorScale
        // A NaN y coordinate means the point has no height, so the ghost is placed at worldY 0.
        ghost.worldY = if (p.y.isNaN()) 0f else p.y * vectorScale
        ghost.worldZ = projector.projectZ(p.z * vectorScale)
        ghost.direction = if (Math.random() < .5) Direction.LEFT else Direction.RIGHT
        // Death lives for a random time between 10,000 and 25,000 ms. It is also drawn twice as
        // large at night.
        ghost.lifeDelayMs = ((10 + Math.random()*15)*1000).toFloat()
        ghost.scale = if (streetLife.context.environment.isNight) 2f else 1f
        ghost.start()
        death = ghost
    }

    private fun spawnGhost(){
        Log.debug("spawnGhost()")
        ghostCount++
        var view = streetLife.view
        var vectorScale = streetLife.vectorScale
        var name ="Ghost" + (if (Math.random() < .5) "2" else "1") + "Symbol"
        var asset = streetLife.actorsSpriteTree.createDisplayObject(name)
        var ghost = Ghost(view, asset, "ghost")
        ghost.autodispose = true
        ghost.bodyAlpha = .1f
        ghost.applyLightToFace = false
        ghost.applyLightToBody = false
        ghost.zOrderUpdateEnabled = true
        ghost.identityVolumeZ = IDENTITY_VOLUME_Z * streetLife.vectorScale;
        ghost.lifeDelayMs = 15000f
        var p : LandscapePoint = checkNotNull(takeRandomPoint(ghost))
        ghost.worldX = p.x * vectorScale
        ghost.worldY = if (p.y.isNaN()) 0f else p.y * vectorScale
        ghost.worldZ = checkNotNull(ghost.projector).projectZ(p.z * vectorScale)
        streetLife.container.addChild(ghost)
        ghost.onFinish.add(onGhostFinish)
        ghost.start()
    }

    private fun takePoint(i: Int, ghost: Ghost) {
        if (pointsTaken[i] != null) {
            Log.i("GhostsController.takePoint(), point already taken, index=" + i + ", ghost=" + ghost)
        }
        pointsTaken[i] = ghost
    }

    private fun takeRandomPoint(ghost: Ghost): LandscapePoint? {
        val index = randomiseVacantPointIndex()
        if (index == -1) return null
        val point = vectorPoints[index]
        takePoint(index, ghost)
        return point
    }

    private fun updateDeathLife() {
        var value = streetLife.context.calendar.isNotableDate(1)
        // This keeps the existence of death in line with notable date 1. Nothing happens when they
        // already agree. Otherwise death is spawned or disposed.
        if (value == (death!=null)) {
            return
        }
        if (value) {
            spawnDeath()
        } else{
            disposeDeath()
        }
    }

    private fun updateDelayRange() {
        // The regular range of 60000 to 240000 is replaced by the fixed 1000 range on notable date
        // 1.
        delayRange = REGULAR_DELAY_RANGE
        if (streetLife.context.calendar.isNotableDate(1)) {
            delayRange = HALLOWEEN_DELAY_RANGE
        }
    }

    companion object {

        /**
         * Enables ghost spawning
         */
        private const val GHOSTS_ENABLED = false
        private const val IDENTITY_VOLUME_Z = 805


        private val HALLOWEEN_DELAY_RANGE = FloatRange(1000f, 1000f)
        private val REGULAR_DELAY_RANGE = FloatRange(60000f, 4 * 60000.toFloat())
    }
}
