/*
 * Loads saved landscape state from the options database into LandscapeInfoCollection, and writes
 * changed landscapes back. LoadTask runs on the main thread. It loads the native landscape infos,
 * reads every landscape row and fills a matching collection entry through readInfo, then reads the
 * landscape options JSON. Its finish step marks the collection's initialisation complete. Once
 * start() registers the change listener, collection change events are narrowed to ids with
 * modified deltas. Snapshots of those landscapes are then written in one transaction. Options JSON
 * is stored as a single row keyed "landscape", read by readOptionsJson and written by
 * WriteOptionsJsonTask.
 */
package yo.lib.mp.model.landscape

import core.CrashReporter
import core.Log
import core.ThreadHub
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import lg.LandscapeRecord
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.asJsonArray
import rs.lib.mp.json.parseJsonObject
import rs.lib.mp.json.serializeOrNull
import rs.lib.mp.json.stringValue
import rs.lib.mp.json.toJsonString
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class LandscapeRepository {
    companion object {
        private const val LOG_TAG = "LandscapeRepository"
    }

    lateinit var loadNativeLandscapeInfos: () -> Unit

    /**
     * Landscape options read from the options database.
     */
    var optionsJson: JsonObject? = null

    /**
     * Created on first access, so a repository has at most one LoadTask.
     */
    val loadTask : LoadTask by lazy { LoadTask(this) }

    class LoadTask(val repository: LandscapeRepository) : Task(ThreadHub.getMainThread()) {
        override fun doFinish(e: TaskEvent) {
            // Throws when the run did not succeed, so initComplete is reached only after a
            // successful load.
            if (!isSuccess) throw IllegalArgumentException("Failed requirement.")
            LandscapeInfoCollection.initComplete()
        }

        override fun doRun() {
            NativeLandscapeInfos.load()

            val startTime = ThreadHub.currentTimeMs()
            var records: List<LandscapeRecord>
            val queries = MpOptionsDatabaseAccess.db.landscapeQueries
            records = try {
                queries.all().executeAsList()
            } catch (e: Exception) {
                CrashReporter.report(e)
                emptyList()
            }
            for (record in records) {
                val id = record.id
                // Entries already in the collection are updated in place, and only missing ids get
                // a new LandscapeInfo.
                var info = LandscapeInfoCollection.get(id)
                if (info == null) {
                    info = LandscapeInfo(id)
                    LandscapeInfoCollection.put(info)
                }
                repository.readInfo(info, record)
            }
            repository.readOptionsJson()
            Log.i(LOG_TAG, "readFromDatabase: ${records.size} records in ${ThreadHub.currentTimeMs() - startTime} ms")
        }
    }

    /**
     * Throws IllegalStateException if a changed id is no longer in the collection. Copies are
     * taken now, so the write task stores the state at event time even if the infos change before
     * it runs.
     */
    private fun handleCollectionChange(deltaIds: Set<String>) {
        Log.i(LOG_TAG, "handleLandscapeChange: count=${deltaIds.size}")
        val deltas = ArrayList<LandscapeInfo>()
        for (id in deltaIds) {
            val landscape = LandscapeInfoCollection.get(id)
            checkNotNull(landscape)
            deltas.add(landscape.copy())
        }
        // Writes copies of the changed landscapes to the database
        object : Task(ThreadHub.getMainThread()) {
            override fun doRun() {
                val landscapeTable = MpOptionsDatabaseAccess.db.landscapeQueries
                // All changed rows are written in one transaction.
                landscapeTable.transaction {
                    for (info in deltas) {
                        val viewsJsonArray = ArrayList<JsonElement>()
                        for (view in info.views) {
                            val map = LinkedHashMap<String, JsonElement>()
                            view.writeJson(map)
                            viewsJsonArray.add(JsonObject(map))
                        }
                        val viewsJsonString = JsonArray(viewsJsonArray).toJsonString()
                        // Booleans are stored as 1 or 0, orientations as JSON for slots 1 and 2,
                        // and selectedDay is always written as 0.
                        landscapeTable.put(
                            id = info.id,
                            isNew = if (info.isNew) 1L else 0L,
                            notified = if (info.isNotified) 1L else 0L,
                            likeStatus = info.likeStatus.status.toLong(),
                            redownloadPending = if (info.isRedownloadPending) 1L else 0L,
                            timestamp = info.timestamp,
                            orientationJson1 = info.getOrientationInfo(1).toJsonString(),
                            orientationJson2 = info.getOrientationInfo(2).toJsonString(),
                            filesExpirationGmt = info.filesExpirationGmt,
                            trialDaysCounter = info.trialDaysCounter.toLong(),
                            selectedDay = 0L,
                            trialTimestamp = info.trialTimestamp,
                            serverInfoJson = info.serverInfo?.toJsonString(),
                            viewsJson = viewsJsonString,
                            customJson = info.customJson.serializeOrNull(),
                            rewardedTrial = if (info.isRewardedTrial) 1L else 0L,
                            openCounter = info.openCounter.toLong()
                        )
                    }
                }
            }
        }.start()

    }

    private val onLandscapeCollectionChange = object: EventListener<Event> {
        override fun onEvent(event: Event) {
            // Assumes a DeltaEvent carrying a LandscapeInfoCollectionDelta; any other event type
            // fails the casts.
            val map = ((event as DeltaEvent).delta as LandscapeInfoCollectionDelta).map
            val changedIds = HashSet<String>()
            for (id in map.keys) {
                val deltas = map.get(id)
                // An id with a null delta list is reported and skipped rather than aborting the
                // whole event.
                if (deltas == null) {
                    CrashReporter.report(
                        IllegalStateException("deltas missing")
                    )
                    continue
                }
                // One modified delta is enough to mark the id, so the loop stops at the first.
                for (delta in deltas) {
                    if (delta.isModified) {
                        changedIds.add(id)
                        break
                    }
                }
            }
            // No write task is started when nothing was modified.
            if (changedIds.isEmpty()) {
                return
            }
            handleCollectionChange(changedIds)
        }
    }

    /**
     * Maps a database row onto an info, treating any nonzero flag as true and a null timestamp as
     * 0.
     */
    private fun readInfo(info: LandscapeInfo, record: LandscapeRecord) {
        info.isNew = record.isNew != (0).toLong()
        info.isNotified = record.notified != 0.toLong()
        info.likeStatus = LandscapeInfo.LikeStatus.fromInt(record.likeStatus.toInt())
        info.isRedownloadPending = record.redownloadPending != 0.toLong()
        info.trialDaysCounter = record.trialDaysCounter.toInt()
        info.openCounter = record.openCounter.toInt()
        info.timestamp = record.timestamp ?: 0L
        info.trialTimestamp = record.trialTimestamp
        info.isRewardedTrial = record.rewardedTrial != 0.toLong()

        // An orientation slot is only set when its JSON parses, otherwise the info keeps its
        // current value.
        var orientationInfo: LandscapeInfo.OrientationInfo?
        orientationInfo = LandscapeInfo.OrientationInfo.fromJsonStringOrNull(record.orientationJson1)
        if (orientationInfo != null) {
            info.setOrientationInfo(1, orientationInfo)
        }
        orientationInfo = LandscapeInfo.OrientationInfo.fromJsonStringOrNull(record.orientationJson2)
        if (orientationInfo != null) {
            info.setOrientationInfo(2, orientationInfo)
        }
        info.filesExpirationGmt = record.filesExpirationGmt
        info.serverInfo = ServerLandscapeInfo.fromJsonStringOrNull(record.serverInfoJson)
        // Views are matched by their "id" field, so existing views are refreshed and unknown ones
        // are appended. Each element must be a JsonObject or the cast throws.
        val viewsJson = record.viewsJson.asJsonArray()
        if (viewsJson != null) {
            for (element in viewsJson) {
                var view = info.findViewById(element.stringValue("id"))
                if (view == null) {
                    view = LandscapeViewInfo(info)
                    info.views.add(view)
                }
                view.readJson(element as JsonObject)
            }
        }
        info.customJson = record.customJson.parseJsonObject()
    }

    /**
     * Reads landscape options from the database.
     */
    fun readOptionsJson() {
        val db = MpOptionsDatabaseAccess.db
        db.transaction {
            afterCommit {  }
            afterRollback {  }

            // A missing row yields null text, which is passed to parseJsonObject and the result is
            // stored as is.
            val record = db.optionsQueries.get("landscape").executeAsOneOrNull()
            val text = record?.text
            optionsJson = text.parseJsonObject()
        }
    }

    /**
     * Deletes landscape with the specified ID from the database.
     */
    fun removeLandscape(landscapeId: String) {
        // Only the database row is deleted; this method does not touch LandscapeInfoCollection.
        MpOptionsDatabaseAccess.db.landscapeQueries.delete(landscapeId)
        Log.i(LOG_TAG, "removeLandscape: $landscapeId removed")
    }

    fun start() {
        // Until this runs, collection changes are not written to the database.
        LandscapeInfoCollection.onChange.add(onLandscapeCollectionChange)
    }

    class WriteOptionsJsonTask(private val jsonText: String?): Task(ThreadHub.getMainThread()) {
        override fun doRun() {
            val db = MpOptionsDatabaseAccess.db
            db.transaction {
                afterCommit {  }
                afterRollback {  }

                // A null text leaves the stored options row unchanged.
                if (jsonText != null) {
                    db.optionsQueries.put("landscape", jsonText)
                }
            }
        }
    }
}
