package app.data.tracking.remote;

import androidx.annotation.NonNull;

import co.privelio.timetracker.model.Block;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a finished task's location list to blocks. On failure or a null result it reports the
 * task's exception and returns an empty list.
 */
public class LocationIdsMapper implements f.c.a.d.p.a_2
{
    public LocationIdsMapper(LocationRepository owner) {}

    @Override
    public Object a(@NonNull f.c.a.d.p.g_2 task)
    {
        ArrayList<Block> results = new ArrayList<>();
        if( !task.q() || task.m() == null )
            f.c.c.o.e_2.a().b(task.l());
        else
        {
            for(LocalLocation location : (List<LocalLocation>) task.m())
                results.add(location.toBlock());
        }
        return results;
    }
}
