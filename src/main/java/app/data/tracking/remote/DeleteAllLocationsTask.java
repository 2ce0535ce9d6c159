package app.data.tracking.remote;

import java.util.concurrent.Callable;

/**
 * Empties local_locations of every mark, including the ignored and discarded rows that the nearby
 * checks count.
 */
public class DeleteAllLocationsTask implements Callable<Void> {
    public final LocationRepository repository;

    public DeleteAllLocationsTask(LocationRepository repository) {
        this.repository = repository;
    }

    @Override
    public Void call() {
        final LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        dao.__db.b();
        final c.w.a.f.f_2 _stmt = dao.__preparedStmtOfDeleteAll.a();
        dao.__db.c();
        try {
            _stmt.c();
            dao.__db.l();
        } finally {
            dao.__db.g();
            dao.__preparedStmtOfDeleteAll.c(_stmt);
        }
        return null;
    }
}
