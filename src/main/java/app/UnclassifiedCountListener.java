/*
 * Completion listener for a list task that turns the list's size into the text and visibility of
 * Home's unclassifiedCountText.
 */
package app;

import android.view.View;

import androidx.annotation.NonNull;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Shows the number of tracked blocks still to classify on Home's tracking card; none hides it.
 */
public class UnclassifiedCountListener implements OnCompleteListener<List> {
    public final HomeActivity activity;

    public UnclassifiedCountListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<List> task) {
        // A failed task or a null result counts as zero, so an error hides the label.
        int count = task.isSuccessful() && task.getResult() != null ? task.getResult().size() : 0;
        // count is passed twice: once to pick the plural form and once as its format argument.
        activity.unclassifiedCountText.setText(activity.getResources().getQuantityString(R.plurals.unclassified_count, count, count));
        activity.unclassifiedCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
