/*
 * Room DAO interface with no declared methods; LocationDaoImpl supplies the statements and the
 * query.
 */
package app.data.tracking.remote;

import androidx.room.Dao;
import androidx.room.TypeConverters;

import app.data.tracking.AppUtils;

@Dao
@TypeConverters(AppUtils.class)
public interface LocationDao {
}
