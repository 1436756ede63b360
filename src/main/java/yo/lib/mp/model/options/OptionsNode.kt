package yo.lib.mp.model.options

import kotlin.reflect.KProperty

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A named part of the options tree, stored as the object of that name in its parent's JSON.
 * A change calls [invalidate], which goes up to the [Options] root, where it is written back once
 * per frame.
 */
open class OptionsNode(val name: String) {
    private var parent: OptionsNode? = null
    private val children = ArrayList<OptionsNode>()

    /**
     * Set on the top nodes by the root they belong to.
     */
    internal var options: Options? = null

    fun addChild(child: OptionsNode) {
        // Children are read and written in the order they were added.
        child.parent = this
        children.add(child)
    }

    /**
     * Reads this node and its children from the parent's JSON; a missing node gives null.
     */
    fun readJson(parentJson: JsonObject?) {
        // A missing entry, or one that is not an object, gives null. doReadJson must then apply
        // defaults, and the children get null too.
        val json = parentJson?.get(name) as? JsonObject
        doReadJson(json)
        for (child in children) {
            child.readJson(json)
        }
    }

    fun writeJson(parentMap: MutableMap<String, JsonElement>) {
        val map = LinkedHashMap<String, JsonElement>()
        doWriteJson(map)
        for (child in children) {
            child.writeJson(map)
        }
        // Replaces any entry of the same name, so sibling names must differ.
        parentMap[name] = JsonObject(map)
    }

    protected open fun doReadJson(json: JsonObject?) {
    }

    protected open fun doWriteJson(parent: MutableMap<String, JsonElement>) {
    }

    fun invalidate() {
        // Only a top node has options set; a child passes the change up until it reaches that
        // node.
        val parent = parent
        if (parent != null) {
            parent.invalidate()
            return
        }
        // A node that belongs to no root drops the change.
        options?.invalidate()
    }

    /**
     * Invalidates only when the value has really changed.
     */
    fun <T> invalidateOnChange(property: KProperty<*>, oldValue: T, newValue: T) {
        // Compared with ==, so assigning the same value writes nothing.
        if (oldValue == newValue) return
        invalidate()
    }
}
