/*
 * Deletes every row from local_locations through the DAO's shared prepared statement inside a
 * single transaction, and returns null.
 */
package app.data.tracking.remote;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class DeleteAllLocationsTask implements Callable<Void> {
    public final LocationRepository repository;

    public DeleteAllLocationsTask(LocationRepository repository) {
        this.repository = repository;
    }

    @Override
    public Void call() {
        final LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        dao.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = dao.__preparedStmtOfDeleteAll.acquire();
        // The transaction is marked successful only after the delete returns. If the delete
        // throws, it rolls back, and the shared statement is still released in finally.
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
        } finally {
            dao.__db.endTransaction();
            dao.__preparedStmtOfDeleteAll.release(_stmt);
        }
        return null;
    }
}
