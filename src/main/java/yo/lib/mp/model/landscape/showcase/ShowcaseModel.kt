package yo.lib.mp.model.landscape.showcase

import core.ThreadHub
import rs.lib.mp.json.JsonUtil
import storage.GroupEntity
import storage.ShowcaseEntity
import threading.ThreadAssert
import time.TimeUtil

/**
 * The showcase the app keeps: the server's showcase JSON, its groups each paired with the local
 * flags of the group, when it was taken and when its version was last checked with the server.
 */
class ShowcaseModel {
    /**
     * One showcase is kept, under this id.
     */
    var id: Long = 1L
        private set

    /**
     * When the server JSON was taken, ms.
     */
    var timestamp: Long = 0L
        private set

    /**
     * The number of groups the server has.
     */
    var groupCount: Long = 0L
        private set

    /**
     * When the version was last checked with the server, ms.
     */
    var versionCheckTimestamp: Long = 0L

    var serverJsonString: String = ""
        private set

    lateinit var serverModel: ServerShowcaseModel
        private set

    /**
     * In the order of the server's groups.
     */
    val groups = ArrayList<GroupModel>()

    /**
     * Read from the database or downloaded; [serverModel] is set.
     */
    var isLoaded = false
        private set

    /**
     * The timeout is strict: exactly one day after the last check still counts as fresh.
     */
    val isVersionCheckTimedOut: Boolean
        get() = ThreadHub.currentTimeMs() - versionCheckTimestamp > VERSION_CHECK_TIMEOUT_MS

    /**
     * Takes the stored showcase; a group without a row starts with default flags. Throws
     * SerializationException on malformed JSON and leaves the model as it was.
     */
    fun read(entity: ShowcaseEntity, groupEntities: List<GroupEntity>) {
        ThreadAssert.assertMainThread()
        // Parsed before any field is touched, so a SerializationException leaves the model
        // unchanged.
        val serverModel = ServerShowcaseModel.fromJson(JsonUtil.parse(entity.serverJson))
        // If two rows share a group id, the last one wins.
        val entityMap = groupEntities.associateBy { it.groupId }
        val groups = ArrayList<GroupModel>()
        for (serverGroup in serverModel.groups) {
            val group = GroupModel()
            val groupEntity = entityMap[serverGroup.id]
            if (groupEntity != null) {
                group.read(serverGroup, groupEntity)
            } else {
                // A group without a row keeps GroupModel's default local flags.
                group.groupId = serverGroup.id
                group.serverModel = serverGroup
            }
            groups += group
        }
        // Fields change only after every group is built, so a failure above changes nothing.
        id = entity.id
        timestamp = TimeUtil.parseTime(entity.timestamp)
        groupCount = entity.groupCount
        versionCheckTimestamp = entity.versionCheckTimestamp
        serverJsonString = entity.serverJson
        this.serverModel = serverModel
        // The list is filled in place, since groups is a val that others may hold.
        this.groups.clear()
        this.groups.addAll(groups)
        isLoaded = true
    }

    /**
     * Takes a showcase downloaded from the server. Groups known before keep their local flags; a
     * group that appears in a showcase loaded before is new and not yet notified.
     */
    fun updateWithServerJson(json: String, serverShowcase: ServerShowcaseModel) {
        ThreadAssert.assertMainThread()
        val now = ThreadHub.currentTimeMs()
        // Indexed before clear(), because the old local flags are reachable only from here.
        val oldGroups = groups.associateBy { it.groupId }
        groups.clear()
        for (serverGroup in serverShowcase.groups) {
            val group = GroupModel()
            group.groupId = serverGroup.id
            group.serverModel = serverGroup
            val oldGroup = oldGroups[serverGroup.id]
            if (oldGroup != null) {
                // The old localModel object is reused, not copied.
                group.localModel = oldGroup.localModel
            } else if (isLoaded) {
                group.localModel.isNew = true
                group.localModel.isNotified = false
                group.localModel.timestamp = now
            }
            groups += group
        }
        timestamp = now
        // Taken from the server's total, not counted from the groups.
        groupCount = serverShowcase.totalGroupCount.toLong()
        serverJsonString = json
        serverModel = serverShowcase
        isLoaded = true
    }

    companion object {
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
         */
        private const val VERSION_CHECK_TIMEOUT_MS = 24 * 60 * 60 * 1000L
    }
}
