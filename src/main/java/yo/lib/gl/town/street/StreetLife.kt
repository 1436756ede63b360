package yo.lib.gl.town.street

import core.Log
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import landscape.LandscapeContextDelta
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.task.Task
import yo.lib.gl.creature.Creature
import yo.lib.gl.creature.CreatureContext
import yo.lib.gl.creature.CreatureDragScript
import yo.lib.gl.stage.landscape.LandscapePoint
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.gl.landscape.core.LandscapePart

/**
 * The life on a town landscape's streets ("type": "street" in the manifest): people walking them
 * as the hour gives, now and then someone with a dog, and ghosts on their date. Its actors live
 * in the display object at "path"; "streets" gives the streets ({"y", "x1", "x2", "z1", "z2"},
 * see Street), "ghostPoints" where ghosts appear ([x, y, z] in vector units, z behind the picture
 * plane) and "vectorScale" the world units of a vector unit. Once on stage it loads the town's
 * actors, then starts; it stops when it leaves the stage. A user can lift a creature of the street
 * by dragging it up (CreatureDragScript).
 */
class StreetLife(json: JsonObject) : LandscapePart(JsonUtil.getString(json, "path")) {
    /**
     * A NaN reading falls back to one world unit per vector unit.
     */
    val vectorScale = JsonUtil.getDouble(json, "vectorScale").toFloat().takeUnless { it.isNaN() } ?: 1f

    val streets: List<Street> = (JsonUtil.getArray(json, "streets") ?: emptyList()).map {
        val street = it.jsonObject
        Street(number(street, "y"), number(street, "x1"), number(street, "x2"), number(street, "z1"), number(street, "z2"))
    }

    private val ghostPoints: Array<LandscapePoint> = (JsonUtil.getArray(json, "ghostPoints") ?: emptyList()).map {
        // Takes the first three numbers of each point; a point with fewer than three throws.
        val (x, y, z) = it.jsonArray.map { n -> n.jsonPrimitive.float }
        LandscapePoint(x, y, z)
    }.toTypedArray()

    private var preloadTask: ClassicTownActorsPreloadTask? = null
    private var controllers = emptyList<AbstractStreetSpawnController>()

    lateinit var actorsSpriteTree: SpriteTree
        private set

    lateinit var creatureContext: CreatureContext
        private set

    lateinit var menController: MenController
        private set

    var isStarted = false
        private set

    /**
     * The first attach starts loading the town's actors, and the street starts when that load
     * ends. Later attaches start at once if the load succeeded, wait while it still runs, and
     * never start after a failure.
     */
    override fun doAttach() {
        val task = preloadTask
        if (task == null) {
            val newTask = ClassicTownActorsPreloadTask(context)
            preloadTask = newTask
            newTask.onFinishCallback = Task.Callback { onPreloadFinish(newTask) }
            newTask.start()
            return
        }
        if (task.isSuccess) start()
    }

    override fun doDetach() {
        // Only a started street has controllers and actors to drop, so a detach during loading has
        // nothing to undo.
        if (!isStarted) return
        isStarted = false
        for (controller in controllers) controller.dispose()
        controllers = emptyList()
        // Loops over a copy, so the loop still holds when disposing an actor changes the children.
        for (child in ArrayList(container.children)) {
            if (child is LandscapeActor) child.dispose()
        }
    }

    override fun doDispose() {
        // A cancelled load finishes without the warning and without starting the street.
        preloadTask?.cancel()
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        for (controller in controllers) controller.onLandscapeContextChange(delta)
    }

    /**
     * Puts the actor on the street; a creature can be lifted by the user from then on.
     */
    fun addActor(actor: LandscapeActor) {
        container.addChild(actor)
        if (actor is Creature) {
            // Any pointer-down on the creature starts a lift.
            actor.onMotion.add { e -> if (e.isDown()) lift(actor) }
        }
    }

    private fun onPreloadFinish(task: ClassicTownActorsPreloadTask) {
        if (!task.isSuccess) {
            if (!task.isCancelled) Log.warning("StreetLife: the town's actors failed to load, ${task.error}")
            return
        }
        // A load that ends after the street left the stage waits for the next attach to start it.
        if (isAttached) start()
    }

    private fun start() {
        val task = checkNotNull(preloadTask)
        actorsSpriteTree = task.getSpriteTree()
        creatureContext = CreatureContext(view, task.getArmatureFactoryCollection())
        menController = MenController(this)
        val ghosts = GhostsController(this)
        ghosts.vectorPoints = ghostPoints
        controllers = listOf(menController, DogWalkersController(this), ghosts)
        // Set before the controllers start, so anything they do in start() already sees a started
        // street.
        isStarted = true
        for (controller in controllers) controller.start()
    }

    private fun lift(creature: Creature) {
        // A creature already being dragged gets no second drag script.
        if (creature.getScript() is CreatureDragScript) return
        val script = CreatureDragScript(creature)
        script.ticker = context.ticker
        script.start()
    }

    private companion object {
        fun number(json: JsonObject, key: String): Float = JsonUtil.getDouble(json, key).toFloat()
    }
}
