/*
 * Preloads the street actors before use, running a sprite tree load and an armature factory
 * collection load as child tasks of one Task. doInit creates both children, and the armature child
 * removes itself from this task when it finishes. When the whole task finishes successfully,
 * doFinish gives the loaded sprite tree to the factory collection, so both getters should only be
 * used after that point.
 */
package yo.lib.gl.town.street

import ad.LandscapeContext
import rs.lib.gl.dragonBones.ArmatureFactoryCollection
import rs.lib.gl.dragonBones.ArmatureFactoryCollectionLoadTask
import rs.lib.mp.pixi.ActorsSpriteTreeLoadTask
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

class ClassicTownActorsPreloadTask(private val context: LandscapeContext) : Task() {
    private lateinit var spriteTreeLoadTask: SpriteTreeLoadTask
    private lateinit var armatureFactoryCollectionLoadTask: ArmatureFactoryCollectionLoadTask

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (!isSuccess) return
        // This runs only on success, because on failure the sprite tree may be null and
        // checkNotNull would throw.
        getArmatureFactoryCollection().setSpriteTree(checkNotNull(spriteTreeLoadTask.spriteTree))
    }

    override fun doInit() {
        var task = ActorsSpriteTreeLoadTask(context.assets, "landscape/share/town/actors", 2)
        add(task)
        spriteTreeLoadTask = task

        var path = "landscape/share/town"

        val manPath = path + "/man"
        var t1 = ArmatureFactoryCollectionLoadTask(manPath)
        var menArmatures = arrayOf("gentleman", "woman", "boy", "girl")
        // The scale works out to 0.28 * 4 / 3 ≈ 0.373 for the four human armatures. The cat below
        // gets ≈ 0.533 and the dog gets the same ≈ 0.373.
        t1.addArmatures(menArmatures, 0.28f * 4 / 3)

        val animalsPath = path + "/animals"
        t1.addArmatures(arrayOf(animalsPath + "/cat"), 0.4f * 4 / 3)
        t1.addArmatures(arrayOf(animalsPath + "/dog"), 0.28f * 4 / 3)

        add(t1)

        // The callback runs only after doInit returns, so armatureFactoryCollectionLoadTask has
        // been assigned by the time removeChild reads it.
        t1.onFinishCallback = object:Task.Callback{
            override fun onFinish(event: TaskEvent) {
                removeChild(armatureFactoryCollectionLoadTask)
            }

        }

        armatureFactoryCollectionLoadTask = t1
    }

    fun getArmatureFactoryCollection(): ArmatureFactoryCollection {
        return armatureFactoryCollectionLoadTask.getFactoryCollection()
    }

    fun getSpriteTree(): SpriteTree {
        return checkNotNull(spriteTreeLoadTask.spriteTree)
    }
}
