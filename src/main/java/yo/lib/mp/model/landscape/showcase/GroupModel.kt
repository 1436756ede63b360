/*
 * Pairs one stored group row with its server-side description: read parses the row's local JSON
 * into a LocalGroupModel, then keeps the group id and the given ServerGroupModel.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import storage.GroupEntity
import threading.ThreadAssert
import rs.lib.mp.json.JsonUtil

class GroupModel {
    var groupId: Long = 0L
    /**
     * Lateinit, so reading it before read() has run throws.
     */
    lateinit var serverModel: ServerGroupModel
    var localModel = LocalGroupModel()

    fun read(serverModel: ServerGroupModel, entity: GroupEntity) {
        ThreadAssert.assertMainThread()
        val localModelJson = JsonUtil.parse(entity.localJson)
        localModel = LocalGroupModel.fromJson(localModelJson)
        groupId = entity.groupId
        this.serverModel = serverModel
    }
}
