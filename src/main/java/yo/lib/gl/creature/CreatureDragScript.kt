/*
 * A script that lets the user drag a creature upward and then lets it fall back down. On start it
 * pauses and replaces the creature's current script, saves the armature's time scale and animation
 * state, and plays the walk animation. Pointer moves reposition the creature in world space. On
 * release, the script finishes at once if the creature is at worldY 0, or runs a fall sub-script
 * first. Finishing restores the saved animation and reinstates the previous script.
 */
package yo.lib.gl.creature

import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.script.Script

class CreatureDragScript(creature: Creature): CreatureScript(creature) {
	private var previousScript: Script? = null
	private var isDragging = false
	private lateinit var dragScreenPoint: Point
	private var startScreenPoint: Point? = null
	private lateinit var oldWorldPoint: Point
	private var animationName: String? = null
	private var bodyWasPlaying = false
	private var animationWasPlaying = false
	private var savedTimeScale = 1f
	private val localDragStart = Point()
	private val localDragCurrent = Point()

	override fun doStart() {
		super.doStart()
		// Creatures that forbid upward dragging cancel the script here, before anything has been
		// saved or changed.
		if (!creature.canDragUp) {
			cancel()
			return
		}
		previousScript = creature.getScript()
		if (previousScript != null) {
			previousScript?.isPlay = false
		}
		creature.setScript(this)
		dragScreenPoint = Point(creature.screenX, creature.screenY)
		startScreenPoint = dragScreenPoint
		oldWorldPoint = Point(creature.worldX, creature.worldY)
		var armature = creature.body.currentArmature ?: throw IllegalStateException("Required value was null.")
		savedTimeScale = armature.getAnimation().getTimeScale()
		var state = armature.getAnimation().getState()
		animationName = state?.getName()
		bodyWasPlaying = creature.body.isPlay()
		var state2 = armature.getAnimation().getState()
		animationWasPlaying = state2 != null && state2.isPlaying()
		creature.body.setAnimationName(CreatureBody.WALK_ANIMATION)
		creature.body.startAnimation()
		creature.body.setPlay(isPlay)
	}

	override fun doPlay(play: Boolean) {
		super.doPlay(play)
		creature.body.setPlay(play)
	}

	override fun doMotion(e: PointerEvent) {
		// Once dragging has begun, events stop propagating so nothing else reacts to them.
		e.propagate = !isDragging
		if (e.isDown()) {
			dragScreenPoint = Point(creature.screenX, creature.screenY)
			subScript?.cancel()
		} else if (e.isMove()) {
			var dragPoint = actor.dragStartPoint ?: return
			// A horizontal drag that began before any upward one ends the script, restoring the
			// saved animation.
			if (actor.isHorizontalDragged && !isDragging) {
				finish()
				return
			}
			if (actor.isVerticalDragged && !actor.isHorizontalDragged) {
				var dy = e.getY() - dragPoint.y
				var isDirectionUp = dy < 0
				if (isDirectionUp) {
					isDragging = true
				}
			}
			if (isDragging) {
				var localStart = localDragStart
				var localCurrent = localDragCurrent
				localStart.x = dragPoint.x
				localStart.y = dragPoint.y
				localCurrent.x = e.getX()
				localCurrent.y = e.getY()
				var actor = creature
				var landscapeView = actor.parent ?: throw IllegalStateException("Required value was null.")
				landscapeView.globalToLocal(localStart, localStart)
				landscapeView.globalToLocal(localCurrent, localCurrent)
				// Both points are in the parent's local space, and the pointer's offset is added
				// to the creature's screen position at press; for example, a press at local y 400,
				// the pointer now at 300 and creature screen y 500 give dragY 400.
				var dragX = dragScreenPoint.x + (localCurrent.x - localStart.x)
				var dragY = dragScreenPoint.y + (localCurrent.y - localStart.y)
				val projector = actor.getProjector()
				if (projector != null) {
					val worldZ = actor.getWorldZ()
					dragX = projector.unprojectX(dragX, worldZ)
					dragY = projector.unprojectY(dragY, worldZ)
				}
				// Keeps worldY from going below 0, the level at which release finishes without a
				// fall.
				dragY = if (dragY < 0) 0f else dragY
				if (actor.canDragHorizontally) {
					actor.setWorldX(dragX)
				}
				actor.setWorldY(dragY)
				val armature = actor.body.getCurrentArmature() ?: throw IllegalStateException("Required value was null.")
				armature.getAnimation().setTimeScale(2f)
			}
		} else if (e.isUp()) {
			if (creature.worldY == 0f) {
				finish()
				return
			}
			// The fall receives the world y saved at start, and a cancelled fall does not finish
			// this script.
			var fall = CreatureFallScript(creature, oldWorldPoint.y)
			fall.onFinishCallbackFun = fun(s: Script) {
				if (s.isCancelled) {
					return
				}
				finish()
			}
			runSubScript(fall)
		}
	}


	override fun doFinish() {
		// Cancellation, including the early cancel in doStart before anything was saved, skips all
		// restoring.
		if (isCancelled) return
		creature.body.setPlay(bodyWasPlaying)
		var armature = creature.body.currentArmature ?: throw IllegalStateException("Required value was null.")
		var animation = armature.getAnimation()!!
		animation.setTimeScale(savedTimeScale)
		if (animationWasPlaying) {
			animation.gotoAndPlay(animationName)
		} else {
			animation.gotoAndStop(animationName)
		}
		creature.setScript(this.previousScript)
		this.previousScript?.isPlay = true
	}
}
