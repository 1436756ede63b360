/*
 * A landscape actor animated through a swappable CreatureBody. Speed, scale and direction changes
 * feed back into vx, vz and the body's animation time scale. While added to the view, it listens
 * for landscape context changes and recolours itself by depth. Disposal releases the body,
 * detaches the creature from its parent and cancels any running script.
 */
package yo.lib.gl.creature

import kotlin.math.abs
import landscape.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Point
import core.Log
import util.ScreenMetrics
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.model.weather.MomentWeather

open class Creature(creatureContext: CreatureContext): LandscapeActor(creatureContext.getLandscapeView()?: throw IllegalStateException("Required value was null."), Container()) {

	var canDragHorizontally = false
	@JvmField
	var toHoldOnPress = false

	protected lateinit var _body: CreatureBody
	/**
	 * Assigning adds onArmatureChange to the new body's event; _body is lateinit, so body must be
	 * set before speed, scale, light or disposal code reads it.
	 */
	var body: CreatureBody
		get() = _body
		set(value) {
			_body = value
			_body.getOnArmatureChange().add(onArmatureChange)
		}


	private val onArmatureChange = object : EventListener<Any> {
		override fun onEvent(e: Any?) {
			doArmatureChange()
		}
		
	}

	protected open fun doArmatureChange() {
	}

	@JvmField
	var vectorScale = 0f

	var isParachuteOpen: Boolean = false
		set(v) {
			if (field == v) {
				return
			}
			field = v
			doParachuteSwitch(v)
		}

	var speed = 1f
		set(v) {
			if (field == v) {
				return
			}
			field = v
			updateTimeScale()
		}

	var preferredSpeed = Float.NaN
	@JvmField
	var targetSpeed = Float.NaN
	@JvmField
	var acceleration = Float.NaN

	@JvmField
	var animationXSpeed = 1f

	@JvmField
	var animationZSpeed = 1f
	@JvmField
	var profileProjection = false

	var identityScale = 1f
		set(v) {
			if (field == v) {
				return
			}
			field = v
			setScale(v)
		}
	var canDragUp = true

	@JvmField
	protected var testWeather: MomentWeather? = null

	/**
	 * Evaluated once on first read from the overridable doParachutePivotPoint, then cached.
	 */
	val parachutePivotPoint: Point by lazy {
		doParachutePivotPoint()
	}
	open fun doParachutePivotPoint(): Point { return Point(0f, 0f)}

	init {
		setInteractive(true)
		if (landscapeView.isProjected()) {
			setProjector(landscapeView.getProjector())
		}
		if (creatureContext.getWeather() != null) {
			testWeather = creatureContext.getWeather()
		}
		zOrderUpdateEnabled = true
		toDisposeOnExit = false
	}

	private val handleLandscapeContextChange = object : EventListener<DeltaEvent> {
		override fun onEvent(event: DeltaEvent?) {
			onLandscapeContextChange(event as DeltaEvent)
		}
	}

	protected open fun onLandscapeContextChange(e: DeltaEvent) {
		if (isDisposed()) return
		val d = e.delta as LandscapeContextDelta
		if (d.all || d.light) {
			updateLight()
		}
	}

	protected fun updateLight() {
		if (!landscapeView.isProjected()) {
			return
		}
		// Depth is worldZ relative to the projector's pivotZ; for example, worldZ 300 with pivotZ
		// 600 gives 0.5, which the context turns into the color transform.
		val depth = worldZ / landscapeView.getProjector().pivotZ
		var colorTransform = _body.display.requestColorTransform()
		landscapeView.getContext().updateColorTransform(colorTransform, depth)
		_body.display.applyColorTransform()
	}

	fun updateXSpeed() {
		vx = speed * zScale * directionSign
	}

	fun updateZSpeed() {
		// With speed 2, animationXSpeed 1 and animationZSpeed 0.5, vz is 4 times directionSign.
		vz = speed * animationXSpeed / animationZSpeed * directionSign
	}

	protected var tempPoint = Point()

	override fun getDirection(): Int {
		return super.getDirection()
	}

	override fun getScale(): Float {
		return super.getScale()
	}

	/**
	 * Any scale change, including one through identityScale, also recomputes vx, vz and the
	 * animation time scale.
	 */
	override fun setScale(scale: Float) {
		super.setScale(scale)
		updateXSpeed()
		updateZSpeed()
		updateTimeScale()
	}

	override fun doAdded() {
		super.doAdded()
		// Paired with the removal in doRemoved, so the context listener runs only while the
		// creature is added.
		landscapeView.getContext().onChange.add(handleLandscapeContextChange)
		autoSizeAndHitArea()
		if (width < 1) Log.i("width < 1")
		updateLight()
	}

	override fun doRemoved() {
		landscapeView.getContext().onChange.remove(handleLandscapeContextChange)
		super.doRemoved()
	}

	override fun setDirection(direction: Int) {
		super.setDirection(direction)
		updateZSpeed()
	}

	override fun doDispose() {
		_body.dispose()
		_body.getOnArmatureChange().remove(onArmatureChange)
		val parent = parent
		parent?.removeChild(this)
		var script = getScript()
		if (script != null) {
			if (script.isRunning) {
				script.cancel()
			}
			setScript(null)
		}
		super.doDispose()
	}

	protected open fun doParachuteSwitch(isOpen: Boolean) {

	}

	/**
	 * Updates animation time scale from speed and scale
	 */
	private fun updateTimeScale() {
		// The absolute value keeps a mirrored, negative scale from giving a negative rate; for
		// example, speed 1, animationXSpeed 1, scale -0.5 and screen scale 2 give 1 / 0.5 / 2 = 1.
		val timeScale = speed * animationXSpeed / abs(getScale())/ScreenMetrics.scale
		_body.setTimeScale(timeScale)
	}

	companion object {
		@JvmField
		var ourNameCounter = 0
	}
}
