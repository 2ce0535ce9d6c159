package app.data.tracking.remote;

import java.util.concurrent.Callable;

/**
 * Deletes every row marked as current location (code 3), on whatever thread calls it.
 */
public class DeleteCurrentMarkTask implements Callable<Void> {
    public final LocationRepository repository;

    public DeleteCurrentMarkTask(LocationRepository repository) {
        this.repository = repository;
    }

    @Override
    public Void call() {
        LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        dao.__db.b();
        c.w.a.f.f_2 _stmt = dao.__preparedStmtOfDeleteCurrentMark.a();
        dao.__db.c();
        try {
            _stmt.c();
            dao.__db.l();
        } finally {
            dao.__db.g();
            dao.__preparedStmtOfDeleteCurrentMark.c(_stmt);
        }
        return null;
    }
}
