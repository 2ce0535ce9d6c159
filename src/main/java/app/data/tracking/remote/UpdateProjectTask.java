package app.data.tracking.remote;

import java.util.concurrent.Callable;

/**
 * A null project is stored as NULL, and toBlock on that row then throws at startsWith.
 */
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
        dao.__db.b();
        c.w.a.f.f_2 _stmt = dao.__preparedStmtOfUpdateProject.a();
        if (this.project == null) {
            _stmt.d.bindNull(1);
        } else {
            _stmt.d.bindString(1, this.project);
        }
        // A null or unknown recordId updates no row and raises no error.
        if (this.recordId == null) {
            _stmt.d.bindNull(2);
        } else {
            _stmt.d.bindString(2, this.recordId);
        }
        dao.__db.c();
        try {
            _stmt.c();
            dao.__db.l();
        } finally {
            dao.__db.g();
            dao.__preparedStmtOfUpdateProject.c(_stmt);
        }
        return null;
    }
}
