/*
 * Shows a project's time blocks as a flat list, one row per block, through a TimesheetDailyAdapter
 * in the layout's RecyclerView. onCreateView reads "project-key", loads that project's blocks from
 * BlockRepository and gives the adapter the same list object; refresh reloads the list later, but
 * only after onCreateView has built an adapter. updateEmptyState inflates the empty placeholder
 * stub the first time the list is empty and afterwards only toggles its visibility. getBlocks
 * wraps each block in its own DayBucket for callers that use BlockSource.
 */
package app.timesheet.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import app.account.BlockRepository;
import app.stats.DayBucket;
import app.util.AppHelpers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class BlockListFragment extends Fragment implements BlockSource {
    /**
     * The adapter's blocks field points at this same list object, so both are replaced together in
     * onCreateView and refresh.
     */
    public ArrayList<Block> blocks;
    public String projectKey;

    public ConstraintLayout layout;
    public TimesheetDailyAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Stays null until the ViewStub is first inflated; a stub can be inflated only once, so the
     * inflated view is kept here and only shown or hidden afterwards.
     */
    public View emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ConstraintLayout) inflater.inflate(R.layout.fragment_timesheet_page, container, false);

        TextView noteLabel = layout.findViewById(R.id.noteLabel);
        // The note label is hidden on this page whatever the arguments.
        noteLabel.setVisibility(View.GONE);

        recyclerView = layout.findViewById(R.id.table);

        Bundle args = getArguments();

        // On missing arguments or blocks, the layout is returned without an adapter, which stays
        // null. refresh() then returns early.
        if (AppHelpers.checkNotNull(args, "TimesheetPageFragment", "given arguments was null")) {
            return layout;
        }

        // An absent key reads as an empty string here, unlike refresh, where it reads as
        // "*-all-records".
        projectKey = args.getString("project-key", "");
        blocks = BlockRepository.getBlocksForProject(projectKey);

        if (AppHelpers.checkNotNull(blocks, "TimesheetPageFragment", "failed to fetch timesheet blocks")) {
            return layout;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list and receives the loaded blocks only after it is
        // attached, followed by a full data change.
        adapter = new TimesheetDailyAdapter(getContext(), new ArrayList<Block>(),
                new BlockSelectionHandler(this));

        // The all-records key lists blocks from every project, so each row also shows its project
        // name.
        if (projectKey.equals("*-all-records")) {
            adapter.showProject = true;
        }

        recyclerView.setAdapter(adapter);

        adapter.blocks = blocks;
        adapter.notifyDataSetChanged();
        updateEmptyState();

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes updateEmptyState return early once the view is gone; adapter and
        // recyclerView are left set.
        emptyView = null;
        layout = null;
        super.onDestroyView();
    }

    @Override
    public ArrayList<DayBucket> getBlocks() {
        ArrayList<DayBucket> buckets = new ArrayList<>();

        if (blocks == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("blockList was unexpectedly null"));
            return buckets;
        }

        // one bucket per block
        for (Block block : blocks) {
            // Each bucket holds exactly one block, so three blocks give three single-block
            // buckets.
            DayBucket bucket = new DayBucket("", 0);
            bucket.add(block);
            buckets.add(bucket);
        }

        return buckets;
    }

    @Override
    public void refresh() {
        Bundle args = getArguments();

        if (args == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        // Reloads from the repository on every call instead of reusing the earlier list.
        projectKey = args.getString("project-key", "*-all-records");
        blocks = BlockRepository.getBlocksForProject(projectKey);

        adapter.blocks = blocks;
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public final void updateEmptyState() {
        if (layout == null) {
            return;
        }
        // A null list and an empty list both show the placeholder; only a non-empty list hides it.
        if (blocks != null && blocks.size() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if (emptyView == null) {
                ViewStub stub = layout.findViewById(R.id.empty_placeholder);
                // Inflating replaces the stub in the layout, so a second lookup of the stub would
                // not find it; this branch runs only while emptyView is null.
                emptyView = stub.inflate();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
