/*
 * Deletes every row marked as the current location (markedAs 3) through the DAO's shared prepared
 * statement, in its own transaction.
 */
package app.data.tracking.remote;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteCurrentMarkTask implements Callable<Void> {
    public final LocationRepository repository;

    public DeleteCurrentMarkTask(LocationRepository repository) {
        this.repository = repository;
    }

    @Override
    public Void call() {
        LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        dao.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = dao.__preparedStmtOfDeleteCurrentMark.acquire();
        // If the delete throws, endTransaction rolls it back, and the statement is released either
        // way. Once this commits, findCurrentLocation returns null until another row is marked 3.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
        } finally {
            dao.__db.endTransaction();
            dao.__preparedStmtOfDeleteCurrentMark.release(_stmt);
        }
        return null;
    }
}
