/*
 * Loads every appdata file row from the options database on the worker thread and gathers the rows
 * into a list. Read that list with getEntities once the task has run, because it is empty before
 * then.
 */
package yo.lib.mp.model.appdata;

import java.util.ArrayList;
import java.util.List;

import db.AppdataFileEntity;

import core.ThreadHub;

import rs.lib.mp.task.WorkerTask;

import yo.lib.mp.model.database.MpOptionsDatabaseAccess;

public final class LoadAppdataFileEntities extends WorkerTask {
    private final List<AppdataFileEntity> entities;

    public LoadAppdataFileEntities() {
        super(ThreadHub.workerThread());
        this.entities = new ArrayList();
    }

    @Override
    public void doRun() {
        // The query returns all rows at once with executeAsList, and each row is appended in the
        // order the query gives.
        for (AppdataFileEntity entity : MpOptionsDatabaseAccess.INSTANCE.getDb().getAppdataFileQueries().selectAll().executeAsList()) {
            this.entities.add(entity);
        }
    }

    public final List<AppdataFileEntity> getEntities() {
        return this.entities;
    }
}
