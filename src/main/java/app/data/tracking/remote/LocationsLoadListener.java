package app.data.tracking.remote;

import androidx.annotation.NonNull;

import app.data.tracking.DataStore;

import f.c.a.d.p.d0;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Ignores the awaited task's result and only uses its completion as the trigger. It then loads
 * unmarked locations on the repository executor, maps them to blocks, and completes taskSource.
 */
public class LocationsLoadListener implements f.c.a.d.p.c_2<Integer>
{
    public final LocationRepository owner;
    public final f.c.a.d.p.h_2 taskSource;

    public LocationsLoadListener(LocationRepository  owner, f.c.a.d.p.h_2 taskSource)
    {
        this.owner = owner;
        this.taskSource = taskSource;
    }

    @Override
    public void a(@NonNull f.c.a.d.p.g_2<Integer> task)
    {
        LocationRepository repository = this.owner;
        Objects.requireNonNull(repository);
        f.c.a.d.p.g_2 blocksTask = DataStore.callAsync(LocationRepository.executor, new UnmarkedLocationsQuery(repository))
            .h(new LocationIdsMapper(repository));
        f.c.a.d.p.e_2 successListener = new f.c.a.d.p.e_2()
        {
            @Override
            public void d(Object result)
            {
                List blocks = (List) result;
                // Completes taskSource with the mapped blocks.
                taskSource.a.u(blocks);
            }
        };
        d0 pendingTask = (d0) blocksTask;
        Objects.requireNonNull(pendingTask);
        Executor executor = f.c.a.d.p.i_2.a;
        pendingTask.g(executor, successListener);
        pendingTask.e(executor, new f.c.a.d.p.d_2()
        {
            @Override
            public void c(@NonNull Exception err)
            {
                // Completes taskSource with the error instead, so whoever waits on it is always
                // resolved.
                taskSource.a.t(err);
            }
        });
    }
}
