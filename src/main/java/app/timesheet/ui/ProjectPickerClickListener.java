/*
 * Opens a dialog for choosing or typing a project for a card's block, offering the account's
 * project names as suggestions. Whether the name comes from the OK button, a picked suggestion or
 * the keyboard action, one shared callback updates the card and block, applies the stored project
 * rate if there is one, and saves the new project in the background.
 */
package app.timesheet.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import app.account.AuthManager;
import app.data.tracking.AppUtils;
import app.data.tracking.remote.LocationRepository;
import app.data.tracking.remote.UpdateProjectTask;
import app.data.format.DropdownShowListener;
import app.data.format.InputEditorListener;
import app.data.format.InputItemClickListener;
import app.data.format.InputOkListener;
import app.data.format.TextCallback;

import co.privelio.timetracker.R;

import java.util.ArrayList;

public class ProjectPickerClickListener implements View.OnClickListener {

	public final BlockCardAdapter.TimeBlockViewHolder holder;

	public ProjectPickerClickListener(BlockCardAdapter.TimeBlockViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Suggestions are the keys of the project-to-rate map, copied into a list for the
		// dropdown.
		ArrayList<String> projectsArr = new ArrayList<>(AuthManager.instance.getProjects().keySet());

		TextCallback callback = new TextCallback() {
			@Override
			public void onTextEntered(String newName) {
				holder.project.setText(newName);
				holder.block.setProject(newName);

				AuthManager auth = AuthManager.instance;
				// A known project brings its stored rate, and the earnings text is recomputed from
				// it; otherwise the new name and the block's current rate, possibly null, go to
				// setDefaultProject and the earnings text stays as it was.
				if (auth.getProjects().containsKey(newName)) {
					Double hourly = auth.getProjects().get(newName);
					holder.block.setHourly_rate(hourly);

					holder.earnings.setText(holder.getEarningsText());
				} else {
					auth.setDefaultProject(
							newName,
							holder.block.getHourly_rate(),
							false
					);
				}

				// The update runs on LocationRepository.executor through an UpdateProjectTask
				// keyed by the block id, so the click handler does not wait for it.
				LocationRepository repository = LocationRepository.getInstance(holder.getAdapter().context);
				AppUtils.call(LocationRepository.executor,
						new UpdateProjectTask(repository, holder.block.getId(), newName)
				);
			}
		};

		Activity context = holder.getAdapter().context;

		AlertDialog.Builder projectPopup = new AlertDialog.Builder(context);
		projectPopup.setTitle(R.string.project_or_client);

		LayoutInflater inflater = context.getLayoutInflater();
		@SuppressLint("InflateParams") // No parent view exists for dialogs, so this needs to be null
				View contentView = inflater.inflate(R.layout.dialog_select_input, null);
		projectPopup.setView(contentView);

		final AutoCompleteTextView input = contentView.findViewById(R.id.input_field);
		input.setHint(R.string.project);

		projectPopup.setPositiveButton(R.string.ok, new InputOkListener(input, callback));
		projectPopup.setCancelable(true);

		// The dialog is created before the listeners below because the item-click and editor
		// listeners take it as an argument.
		final Dialog dialog = projectPopup.create();

		ArrayAdapter<String> projectAdapter = new ArrayAdapter<>(context,
				android.R.layout.simple_dropdown_item_1line, projectsArr);
		input.setAdapter(projectAdapter);
		// Threshold 1 shows suggestions after a single typed character.
		input.setThreshold(1);

		input.setOnItemClickListener(new InputItemClickListener(callback, input, dialog));
		input.setOnEditorActionListener(new InputEditorListener(callback, input, dialog));
		dialog.setOnShowListener(new DropdownShowListener(input));
		// The soft keyboard is requested visible when the dialog opens; getWindow can return null,
		// so it is checked first.
		if (dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}
}
