/*
 * Keeps the in-memory ShowcaseModel in step with the showcase and group tables of the options
 * database. Database reads and writes run as worker-thread tasks, while callers must be on the
 * main thread and read results are posted back to it. A read fills showcaseModel and fires
 * onReadShowcaseFinished. A load runs through LoadShowcaseTask and fires onShowcaseLoadFinished.
 * Each of the two task fields is non-null only while its task is in flight, which is how
 * overlapping requests are ignored.
 */
package yo.lib.mp.model.landscape.showcase

import time.TimeUtil
import core.CrashReporter
import core.Log
import core.ThreadHub
import kotlinx.serialization.SerializationException
import storage.GroupEntity
import storage.ShowcaseEntity
import threading.ThreadAssert
import rs.lib.mp.event.EventStream
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.WorkerTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.LoadShowcaseTask

class LandscapeShowcaseRepository {
    /**
     * Set when a read starts and cleared in its finish handler, so readShowcaseDatabase ignores
     * calls while a read is in flight.
     */
    private var readShowcaseTask: ReadTask? = null

    companion object {
        private val LOG_TAG = "LandscapeShowcaseRepository"
    }

    @JvmField
    val onReadShowcaseFinished = EventStream<Task>()
    @JvmField
    val onShowcaseLoadFinished = EventStream<Task>()

    private var loadShowcaseTask: LoadShowcaseTask? = null

    var showcaseModel: ShowcaseModel = ShowcaseModel()
        private set

    /**
     * Clears both tables in one transaction, so no group rows are left without their showcase row.
     * It must run on a background thread and does not touch showcaseModel in memory.
     */
    fun deleteShowcaseRecords() {
        Log.debug(LOG_TAG, "deleteShowcaseRecords")
        ThreadAssert.assertBackgroundThread()
        MpOptionsDatabaseAccess.db.transaction {
            MpOptionsDatabaseAccess.db.groupQueries.deleteAll()
            MpOptionsDatabaseAccess.db.showcaseQueries.deleteAll()
        }

    }

    fun isShowcaseLoading(): Boolean {
        ThreadAssert.assertMainThread()
        // True from the moment requestLoadShowcaseTask starts a task until onLoadTaskFinished
        // clears the field.
        return loadShowcaseTask != null
    }

    /**
     * Reads the showcase from the database in background.
     * Fires [onReadShowcaseFinished].
     */
    fun readShowcaseDatabase() {
        ThreadAssert.assertMainThread()

        if (readShowcaseTask != null) {
            Log.debug(LOG_TAG, "readShowcaseDatabase: already running ...")
            return
        }

        val task = ReadTask(this)
        readShowcaseTask = task
        // The field is cleared before dispatching, so a listener may start a new read from inside
        // the handler.
        task.onFinishSignal.add { event ->
            Log.debug("LandscapeShowcaseRepository::ReadTask", "finished")
            readShowcaseTask = null
            onReadShowcaseFinished.dispatch(task)
        }
        task.start()
    }

    /**
     * Handles calls made with no argument and behaves the same as passing false.
     */
    fun requestLoadShowcaseTask() { requestLoadShowcaseTask(false) }

    fun requestLoadShowcaseTask(forceVersionCheck: Boolean = false) {
        ThreadAssert.assertMainThread()
        Log.debug(LOG_TAG, "requestShowcaseTask(): forceVersionCheck=$forceVersionCheck")
        // A second request while a load runs is ignored, and so is its forceVersionCheck value. A
        // stored task that is not running means the finish callback never cleared the field, and
        // that case throws.
        if (loadShowcaseTask != null) {
            if (!loadShowcaseTask!!.isRunning) {
                throw IllegalStateException("RequestShowcaseTask is not running unexpectedly")
            }
            return
        }

        loadShowcaseTask = LoadShowcaseTask(this)
        loadShowcaseTask!!.forceVersionCheck = forceVersionCheck
        loadShowcaseTask!!.onFinishCallback = onLoadTaskFinished
        loadShowcaseTask!!.start()
    }

    /**
     * Clears loadShowcaseTask before dispatching, so isShowcaseLoading already returns false and a
     * new load can be requested from an onShowcaseLoadFinished handler.
     */
    private val onLoadTaskFinished = object : Task.Callback {
        override fun onFinish(e: TaskEvent) {
            Log.i("LandscapeShowcaseRepository::LoadShowcaseTask: finished")
            loadShowcaseTask = null
            onShowcaseLoadFinished.dispatch(e.task)
        }
    }


    fun writeAsync() {
        ThreadAssert.assertMainThread()
        check(!showcaseModel.groups.isEmpty()) { "Showcase with NO groups is going to be saved" }
        if (showcaseModel.groups.isEmpty()) {
            CrashReporter.report(IllegalStateException("Showcase with NO groups is going to be saved"))
        }

        // WriteTask copies the model into entities in its constructor, here on the main thread, so
        // changes made to showcaseModel afterwards do not alter what gets written.
        WriteTask().start()
    }

    fun writeGroupAsync(group: GroupModel) {
        ThreadAssert.assertMainThread()
        // Inserts one group row under the current showcase id and leaves other rows alone. The
        // group's local state is serialized on the worker thread when the task runs.
        val task = object :WorkerTask(ThreadHub.workerThread()) {
            override fun doRun() {
                Log.debug(LOG_TAG, "writeGroupAsync: doRun")
                val json = JsonUtil.stringify(group.localModel.toJson())
                MpOptionsDatabaseAccess.db.groupQueries.insert(
                    group.groupId,
                    showcaseModel.id,
                    "",
                    json)
            }
        }
        task.start()

    }

    /**
     * Only the first showcase row is used, and the group rows are read in the same transaction so
     * they match it. The result is applied on the main thread. If there is no showcase row, the
     * current model stays as it is.
     */
    private class ReadTask(val host: LandscapeShowcaseRepository): WorkerTask(ThreadHub.workerThread()) {
        override fun doRun() {
            Log.debug("LandscapeShowcaseRepository::ReadTask", "doRun")
            var showcaseEntity: ShowcaseEntity? = null
            var groupEntities: List<GroupEntity>? = null

            MpOptionsDatabaseAccess.db.transaction {
                val showcaseList = MpOptionsDatabaseAccess.db.showcaseQueries.selectAll().executeAsList()
                if (!showcaseList.isEmpty()) {
                    showcaseEntity = showcaseList[0]
                    groupEntities = MpOptionsDatabaseAccess.db.groupQueries.selectAll().executeAsList()
                }
            }

            ThreadHub.getMainThread().post {
                if (showcaseEntity != null) {
                    try {
                        host.showcaseModel.read(checkNotNull(showcaseEntity), checkNotNull(groupEntities))
                    } catch (e: SerializationException) {
                        CrashReporter.report(e)
                        Log.error(e)
                        Log.debug(LOG_TAG, "doRun: resetting current model")
                        host.showcaseModel = ShowcaseModel()
                    }
                }
            }
        }
    }

    inner class WriteTask : WorkerTask(ThreadHub.workerThread()) {
        private val showcaseEntity: ShowcaseEntity
        private val groupEntities = ArrayList<GroupEntity>()

        init {
            // The timestamp is stored as formatted text, and checkNotNull throws if formatTime
            // returns null.
            showcaseEntity = ShowcaseEntity(showcaseModel.id,
                checkNotNull(TimeUtil.formatTime(showcaseModel.timestamp)),
                showcaseModel.groupCount,
                0L,
                showcaseModel.versionCheckTimestamp,
                showcaseModel.serverJsonString)

            showcaseModel.groups.forEach {
                val localModelJsonString = JsonUtil.stringify(it.localModel.toJson())
                // doRun does not pass this first field to insert, so its 0L never reaches the
                // database.
                val groupEntity = GroupEntity(0L,
                    it.groupId,
                    showcaseModel.id,
                    "",
                    localModelJsonString)

                groupEntities += groupEntity
            }
        }

        override fun doRun() {
            MpOptionsDatabaseAccess.db.transaction {
                val showcaseDao = MpOptionsDatabaseAccess.db.showcaseQueries
                val groupDao = MpOptionsDatabaseAccess.db.groupQueries

                // Deleting and then inserting inside one transaction replaces the whole stored
                // showcase in a single step, so a failure partway leaves the previous rows in
                // place.
                showcaseDao.deleteAll()
                groupDao.deleteAll()

                showcaseDao.insert(showcaseEntity.id,
                    showcaseEntity.timestamp,
                    showcaseEntity.groupCount,
                    0L,
                    showcaseEntity.versionCheckTimestamp,
                    showcaseEntity.serverJson
                )
                groupEntities.forEach {
                    groupDao.insert(it.groupId,
                        it.showcaseId,
                        "",
                        it.localJson)
                }
            }
        }
    }
}
