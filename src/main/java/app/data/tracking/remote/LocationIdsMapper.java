/*
 * Continuation that converts each loaded location to a Block, keeping the list order.
 */
package app.data.tracking.remote;

import androidx.annotation.NonNull;

import co.privelio.timetracker.model.Block;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class LocationIdsMapper implements Continuation<ArrayList<LocalLocation>, ArrayList<Block>>
{
    /**
     * The repository argument is not stored.
     */
    public LocationIdsMapper(LocationRepository owner) {}

    @Override
    public ArrayList<Block> then(@NonNull Task<ArrayList<LocalLocation>> task)
    {
        ArrayList<Block> results = new ArrayList<>();
        // A failed task or a null result reports the task's exception to Crashlytics and returns
        // an empty list, so callers see no error, only no blocks.
        if( !task.isSuccessful() || task.getResult() == null )
            FirebaseCrashlytics.getInstance().recordException(task.getException());
        else
        {
            for(LocalLocation location : task.getResult())
                results.add(location.toBlock());
        }
        return results;
    }
}
