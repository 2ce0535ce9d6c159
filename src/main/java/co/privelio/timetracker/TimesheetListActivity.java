package co.privelio.timetracker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseActivity;
import app.TimesheetListCallback;
import app.TimesheetListObserver;
import app.account.TimesheetCache;
import app.timesheet.ui.TimesheetListAdapter;

import co.privelio.timetracker.model.Timesheet;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * The timesheets from TimesheetCache: the unclassified entries, the recent projects and all
 * projects with their hours, and a filter on the project names. A project row opens its
 * TimesheetActivity, the unclassified row its entries in TimesActivity.
 */
public class TimesheetListActivity extends BaseActivity {
    public TimesheetListAdapter adapter;

    /**
     * The inflated placeholder_empty stub; null until the list is first empty.
     */
    public View emptyStatePlaceholder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        createActivity(savedInstanceState, false);
        setContentView(R.layout.activity_timesheet_list);
        setupNavigation();
        setTitle(R.string.nav_timesheets);

        RecyclerView recyclerView = findViewById(R.id.timesheet_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts without projects; TimesheetListObserver fills it when the timesheets arrive.
        adapter = new TimesheetListAdapter(this, TimesheetCache.getUnclassifiedTotals(),
                TimesheetCache.getRecentTimesheets(), new ArrayList<Timesheet>(), new TimesheetListCallback(this));
        recyclerView.setAdapter(adapter);

        EditText filterInput = findViewById(R.id.filter_input);
        filterInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });

        TimesheetCache.observeTimesheets().observe(this, new TimesheetListObserver(this, recyclerView));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The totals are worked out again from the blocks as they are now. This waits for the
        // stored timesheets, so a project that has one is not given another, and it also saves
        // the first timesheets of a user who has none stored yet.
        TimesheetCache.loadTimesheets().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override public void onComplete(@NonNull Task<Void> task) {
                TimesheetCache.saveTimesheets();
            }
        });
    }
}
