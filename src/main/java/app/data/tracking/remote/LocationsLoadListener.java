/*
 * Once the preceding task completes, whatever its outcome or value, runs UnmarkedLocationsQuery on
 * the repository's executor through AppUtils.call. It then maps the rows to Blocks with
 * LocationIdsMapper and completes taskSource with that list on the main thread.
 */
package app.data.tracking.remote;

import androidx.annotation.NonNull;

import app.data.tracking.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Objects;
import java.util.concurrent.Executor;

public class LocationsLoadListener implements OnCompleteListener<Integer>
{
    public final LocationRepository owner;
    public final TaskCompletionSource taskSource;

    public LocationsLoadListener(LocationRepository  owner, TaskCompletionSource taskSource)
    {
        this.owner = owner;
        this.taskSource = taskSource;
    }

    @Override
    public void onComplete(@NonNull Task<Integer> task)
    {
        Objects.requireNonNull(owner);
        // continueWith runs the mapper whether the query succeeded or failed. Because the mapper
        // turns a failure into an empty list, the failure listener fires only if the mapping
        // itself throws.
        Task blocksTask = AppUtils.call(LocationRepository.executor, new UnmarkedLocationsQuery(owner))
            .continueWith(new LocationIdsMapper(owner));
        OnSuccessListener successListener = new OnSuccessListener()
        {
            @Override
            public void onSuccess(Object result)
            {
                taskSource.setResult(result);
            }
        };
        Objects.requireNonNull(blocksTask);
        // Both listeners run on the main thread, and only one of them fires for a given task, so
        // this listener sets taskSource at most once.
        Executor executor = TaskExecutors.MAIN_THREAD;
        blocksTask.addOnSuccessListener(executor, successListener);
        blocksTask.addOnFailureListener(executor, new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception err)
            {
                taskSource.setException(err);
            }
        });
    }
}
