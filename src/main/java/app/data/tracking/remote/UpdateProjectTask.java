/*
 * Sets the project column of the row with the given recordId through the DAO's shared prepared
 * statement, inside its own transaction.
 */
package app.data.tracking.remote;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class UpdateProjectTask implements Callable<Void> {
    public final LocationRepository repository;
    public final String recordId;
    public final String project;

    public UpdateProjectTask(LocationRepository repository, String recordId, String project) {
        this.repository = repository;
        this.recordId = recordId;
        this.project = project;
    }

    @Override
    public Void call() {
        LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        dao.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = dao.__preparedStmtOfUpdateProject.acquire();
        // A null project is stored as NULL, which LocalLocation.toBlock later turns into an empty
        // project. A null recordId matches no row.
        if (this.project == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, this.project);
        }
        if (this.recordId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, this.recordId);
        }
        // The update commits only if it returns normally; otherwise endTransaction rolls it back.
        // The statement is released in both cases.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
        } finally {
            dao.__db.endTransaction();
            dao.__preparedStmtOfUpdateProject.release(_stmt);
        }
        return null;
    }
}
