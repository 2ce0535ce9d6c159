/*
 * Declares the Room database that holds LocalLocation rows at schema version 2. It exposes the
 * database's LocationDao and supplies a migration that upgrades version 1 files.
 */
package co.privelio.timetracker.util.location.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationDao;

@Database(
        entities = {LocalLocation.class},
        version = 2
)
public abstract class LLocationDatabase extends RoomDatabase {

    public static volatile LLocationDatabase instance;

    public abstract LocationDao getLocationDao();
    // Version 1 tables lack breakLength. Adding the column as NOT NULL needs a DEFAULT, so every
    // existing row gets 0.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE local_locations  ADD COLUMN breakLength INTEGER NOT NULL DEFAULT 0");

        }
    };
}
