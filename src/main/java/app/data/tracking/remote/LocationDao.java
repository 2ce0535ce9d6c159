package app.data.tracking.remote;

import androidx.room.Dao;
import androidx.room.TypeConverters;

/**
 * Callers cast this DAO to LocationDaoImpl, so any other implementation fails those casts.
 */
@Dao
@TypeConverters
public interface LocationDao {
}
