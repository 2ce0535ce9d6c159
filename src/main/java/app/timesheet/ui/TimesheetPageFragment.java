/*
 * Shows one set of DayBucket slots through BlockAdapter and reports bucket taps to the hosting
 * activity, which onAttach requires to implement TimesheetActionListener. onCreateView picks the
 * slot set by reading "mode-key", hides the note label unless the page is for a single project
 * with an active subscription, and builds the adapter. refresh re-reads the cache at the same
 * index and hands the new set to the adapter. getBlocks returns the selected buckets, or every
 * bucket when none is selected.
 */
package app.timesheet.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;

import app.account.BillingManager;
import app.account.TimesheetCache;
import app.stats.DayBucket;
import app.util.AppHelpers;

import java.util.ArrayList;

/**
 * Shows the DayBucket slots from TimesheetCache.periodBuckets at the index given by "mode-key".
 */
public class TimesheetPageFragment extends Fragment implements BlockSource {
    public interface TimesheetActionListener {
        void onBlockSelected(DayBucket bucket);
    }

    /**
     * Starts as an empty array, so getBlocks returns an empty list if it is called before
     * onCreateView has loaded a set.
     */
    public SparseArray<DayBucket> blocks = new SparseArray<>();
    public String projectKey;
    public BlockAdapter adapter;
    public int mode;
    public TimesheetActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming that context.
            listener = (TimesheetActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TimesheetActionListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.fragment_timesheet_page, container, false);
        RecyclerView recyclerView = layout.findViewById(R.id.table);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        Bundle args = getArguments();

        if (AppHelpers.checkNotNull(args, "TimesheetPageFragment", "given arguments was null")) {
            return layout;
        }

        projectKey = args.getString("project-key", "");
        // A missing key reads as 0, which is the pay period index.
        mode = args.getInt("mode-key");

        ArrayList<SparseArray<DayBucket>> allBlocks = TimesheetCache.periodBuckets;
        if (AppHelpers.checkNotNull(allBlocks, "TimesheetPageFragment", "failed to fetch timesheet blocks")) {
            return layout;
        }

        // mode must be a valid index into periodBuckets; TimesheetPagerAdapter passes 0 or 1.
        blocks = allBlocks.get(mode);

        adapter = new BlockAdapter(getActivity(), blocks, listener);
        recyclerView.setAdapter(adapter);

        // The note label stays visible only for a single project, and only while a subscription is
        // active.
        boolean premium = BillingManager.getInstance(getContext()).hasActiveSubscription();
        if (
                "*-all-records".equals(projectKey)
                        || !premium) {
            TextView noteLabel = layout.findViewById(R.id.noteLabel);
            noteLabel.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public ArrayList<DayBucket> getBlocks() {
        ArrayList<DayBucket> buckets = new ArrayList<>();

        // Buckets come out in the SparseArray's key order; with three buckets and only the second
        // one selected, the result holds just that one.
        for (int i = 0; i < blocks.size(); ++i) {
            if (blocks.valueAt(i).selected) {
                buckets.add(blocks.valueAt(i));
            }
        }

        // nothing selected: use every bucket
        if (buckets.isEmpty()) {
            buckets = new ArrayList<>();
            for (int i = 0; i < blocks.size(); ++i) {
                buckets.add(blocks.valueAt(i));
            }
        }

        return buckets;
    }

    @Override
    public void refresh() {
        // A null adapter means onCreateView returned before building one, so there is nothing to
        // update.
        if (adapter == null) {
            return;
        }

        // Reads whichever list periodBuckets holds now rather than keeping the earlier one.
        ArrayList<SparseArray<DayBucket>> allBlocks = TimesheetCache.periodBuckets;

        if (AppHelpers.checkNotNull(allBlocks, "TimesheetPageFragment", "failed to fetch timesheet blocks")) {
            return;
        }
        blocks = allBlocks.get(mode);
        // The adapter holds its own reference to the slot set, so the new set must be assigned to
        // it before the data change is announced.
        adapter.blockSets = blocks;
        adapter.notifyDataSetChanged();
    }
}
