/*
 * Shows one time-tracking block for viewing and editing, and hands it back to the caller as the
 * activity result. Callers build the launch intent with intentForBlock (request code 2) or
 * intentForManualBlock (request code 1). The manual case brings a fresh manual block whose start
 * may be prefilled from a recent manual block. onCreate restores the block from saved state or the
 * intent, fills the bound views, and only then clears isUpdating, so that later edits reach the
 * block through setAmount. Back, home, the save menu item and the save button each run saveBlock
 * before finishing; saveBlock writes the block's bundle into the result intent and persists the
 * block only when it is dirty.
 */
package co.privelio.timetracker;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import app.NoOpDialogListener;
import app.SettingsFragmentClickListener;
import app.BlockDetailsDiscardListener;
import app.BlockDetailsRef;
import app.BreakLengthSetter;
import app.BlockEndDateListener;
import app.BlockDayMismatchDateListener;
import app.account.AuthManager;
import app.account.BlockRepository;
import app.account.NotificationHelper;
import app.data.format.DatePickerListener;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppHelpers;
import ui.listeners.AmountFormatItemClickListener;
import ui.listeners.BlockDetailsSaveListener;
import ui.listeners.BreakDropdownSelectionListener;
import ui.listeners.ClearOnFocusListener;
import ui.listeners.DropdownShowListener;
import ui.listeners.NumberFormats;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.widget.BreakDropdown;

import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BlockDetailsActivity extends AppCompatActivity
{

	@BindView(R.id.startDate) public EditText
		startDate;
	@BindView(R.id.endDate) public EditText
		endDate;
	@BindView(R.id.startTime) public EditText
		startTime;
	@BindView(R.id.endTime) public EditText
		endTime;
	@BindView(R.id.otherIncomeValue) public EditText
		otherIncomeValue;
	@BindView(R.id.reimbursementValue) public EditText
		reimbursementValue;

	@BindView(R.id.reimbursementName) public AppCompatEditText
		reimbursementName;
	@BindView(R.id.otherIncomeName) public AppCompatEditText
		otherIncomeName;

	@BindView(R.id.breakDropdown) public BreakDropdown
		breakDropdown;

	@BindView(R.id.taxableBox) public CheckBox
		taxableBox;

	@BindView(R.id.rate) public TextView
		rate;
	@BindView(R.id.projectName) public TextView
		projectName;
	@BindView(R.id.taxLabel) public TextView
		taxLabel;
	@BindView(R.id.totalTime) public TextView
		totalTime;
	@BindView(R.id.netEarning) public TextView
		netEarning;

	@BindView(R.id.notes) public EditText
		notes;

	/**
	 * The block being edited. It is created from a bundle in onCreate, and the pickers, dialogs
	 * and setters change it until saveBlock hands it back.
	 */
	public Block
		block;
	/**
	 * Shared by every instance of this activity. onCreate fixes it to exactly two decimals, so in
	 * a US-English locale 5 formats as "5.00". The same instance both formats the amounts shown
	 * and parses the amounts typed into setAmount.
	 */
	public static final NumberFormat
		amountFormat = NumberFormat.getInstance();
	public boolean isUpdating = true;


	/**
	 * Opens an existing block: request code 2 with the block's own bundle, and no defaults
	 * applied.
	 */
	public static Intent intentForBlock(Context context, Block block) {
		Intent intent = new Intent();
		intent.setClass(context, BlockDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("request-code", 2);
		bundle.putBundle("block", block.bundleFromBlock());
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Builds the launch intent for a new manual block with request code 1. The block bundle gets
	 * the project key if one is given, the manual track type, and the stored default break length
	 * (0 when the preferences are unavailable).
	 */
	public static Intent intentForManualBlock(Context context, String projectKey) {
		Intent intent = new Intent();
		intent.setClass(context, BlockDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("request-code", 1);
		Bundle blockBundle = BlockRepository.createBlock("manual").bundleFromBlock();
		if (projectKey != null && !projectKey.isEmpty()) {
			blockBundle.putString("project-key", projectKey);
		}
		blockBundle.putString("track-type-key", "manual");
		SharedPreferences prefs = Prefs.getInstance(App.context).prefs;
		blockBundle.putLong("break_length_key", prefs != null ? prefs.getLong("default_break_length", 0L) : 0L);

		Block latestManualBlock = null;
		int checked = 0;
		// At most the first ten entries of BlockRepository.blocks are examined, because the eleventh
		// increment breaks out. The first manual block among them is used.
		for (Block b : BlockRepository.blocks) {
			if (++checked > 10) {
				break;// only check the first 10 blocks
			}
			if (b.getTrackType().equals("manual")) {
				latestManualBlock = b;
				break;
			}
		}
		// Only the time of day is copied onto today's date; milliseconds keep the current value.
		// Example: if the latest manual block started at 09:30:00 on an earlier day, the new block
		// starts today at 09:30:00.
		if (latestManualBlock != null) {
			Date today = new Date();
			Date prevDate = latestManualBlock.getStart();

			Calendar todayCal = Calendar.getInstance();
			todayCal.setTime(today);

			Calendar prevCal = Calendar.getInstance();
			prevCal.setTime(prevDate);

			todayCal.set(Calendar.HOUR_OF_DAY, prevCal.get(Calendar.HOUR_OF_DAY));
			todayCal.set(Calendar.MINUTE, prevCal.get(Calendar.MINUTE));
			todayCal.set(Calendar.SECOND, prevCal.get(Calendar.SECOND));

			blockBundle.putLong("start-key", todayCal.getTime().getTime());
			// The dirty flag is written only when the start was prefilled here. saveBlock returns
			// early with result code 3 for a block whose getDirty is false.
			blockBundle.putBoolean("dirty-key", true);
		}
		bundle.putBundle("block", blockBundle);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * The block bundle is put into the launching intent before any branch, so every result carries
	 * the current block. Result 3 is set when the block is not dirty (the default project is then
	 * left unchanged) or when getClassifiedTwo is false. Result 1 is set only after
	 * BlockRepository.saveBlock.
	 */
	public final void saveBlock() {
		Bundle blockBundle = new Bundle();
		blockBundle.putBundle("block", this.block.bundleFromBlock());
		Intent intent = getIntent();
		intent.putExtras(blockBundle);
		if (block.getDirty() == false) {
			setResult(3, intent);// nothing changed
			return;
		}
		// getDirty is already known to be true here because of the early return above, so only
		// getClassifiedTwo decides between saving and result 3.
		if (block.getClassifiedTwo() && block.getDirty()) {
			// Both income names are copied only when neither text is null, so one name is never
			// stored without the other.
			if (reimbursementName.getText() != null && otherIncomeName.getText() != null) {
				block.setReimbursementName(reimbursementName.getText().toString());
				block.setOtherIncomeName(otherIncomeName.getText().toString());
			}
			BlockRepository.saveBlock(block);
			setResult(1, intent);
			Bundle data = getIntent().getExtras();
			int requestCode = (data != null) ? data.getInt("request-code", -1) : -1;
			// Only a launch from intentForManualBlock schedules the manual-entry reminder and logs
			// the saved event.
			if (requestCode == 1) {
				NotificationHelper.scheduleManualEntryReminder(this);
				AppHelpers.logEventByResource(this, R.string.manual_block_saved);
			}
		}
		else {
			setResult(3, intent);
		}
		AuthManager.instance.setDefaultProject(block.getProject(), block.getHourly_rate(), false);
	}

	/**
	 * An empty value is ignored, so it never overwrites a stored string; any other value is
	 * applied asynchronously.
	 */
	public final void saveString(String key, String field) {
		if (field.length() < 1) {
			return;
		}
		SharedPreferences.Editor editor = Prefs.getInstance(this).prefs.edit();
		editor.putString(key, field);
		editor.apply();
	}

	/**
	 * This does nothing while initializing, so the setText calls in onCreate never write back into
	 * the block. Empty text sets the amount to 0 and refreshes the totals. Unparseable text also
	 * sets 0, is reported, and then refreshes.
	 */
	public final void setAmount(String text, boolean setOther) {
		if (isUpdating) {
			return;
		}
		if (text.isEmpty()) {
			if (setOther) {
				block.setOtherIncome(0.0);
			} else {
				block.setReimbursement(0.0);
			}
			refreshTotals();
			return;
		}
		try {
			// NumberFormat.parse reads from the start of the text and may stop early. Under a
			// US-English locale, "1,234.50" yields 1234.5, and "12.5x" yields 12.5 without an
			// exception.
			Number number = amountFormat.parse(text);
			if (setOther) {
				block.setOtherIncome(number.doubleValue());
			}
			else {
				block.setReimbursement(number.doubleValue());
			}
		} catch (ParseException e) {
			if (setOther) {
				block.setOtherIncome(0.0);
			}
			else {
				block.setReimbursement(0.0);
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		refreshTotals();
	}

	/**
	 * The dialog opens on the block's current start or end date. Calendar.MONTH is zero-based, as
	 * DatePickerDialog expects. The chosen date goes to a DatePickerListener built on this same
	 * calendar, together with a BlockDayMismatchDateListener for the given field and flag.
	 */
	public final void showDatePicker(boolean startDate, final EditText date) {
		Date d = startDate ? block.getStart() : block.getEnd();
		BlockDayMismatchDateListener setter = new BlockDayMismatchDateListener(this, date, startDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerListener(calendar, setter),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Opens a time picker at the block's start or end. The choice goes to a BlockEndDateListener
	 * bound to the given field and flag.
	 */
	public final void showTimePicker(boolean start, EditText time) {
		Date date = start ? block.getStart() : block.getEnd();
		BlockEndDateListener listener = new BlockEndDateListener(this, time, start);
		PayPeriods.showTimePicker(this, date, listener);
	}

	public final void updateProjectAndRate() {
		String rateText = getString(R.string.hourly_rate_fmt, MoneyFormat.formatMoney(block.getHourly_rate()));
		rate.setText(rateText);
		projectName.setText(block.getProject());
	}

	/**
	 * Safe to call before the block exists: a null block is only reported. Otherwise it shows the
	 * length from decimalLength(true) as a duration, and earnings as money.
	 */
	public final void refreshTotals() {
		if (block == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("refreshing block details UI with null block"));
			return;
		}
		String enteredTime = MoneyFormat.formatDuration(this, block.decimalLength(true));
		String netAmount = MoneyFormat.formatMoney(block.earnings());
		totalTime.setText(enteredTime);
		netEarning.setText(netAmount);
	}

	@Override
	public void onBackPressed() {
		// Saving first means the result is set before the activity finishes.
		saveBlock();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_details);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("Attempted to show BlockDetailsActivity with no bundleData"));
			finish();
			return;
		}
		Bundle blockBundle;
		// Saved state takes priority over the intent, so edits held in the block survive
		// recreation; onSaveInstanceState stores the block under the same key.
		if (savedInstanceState != null) {
			blockBundle = savedInstanceState.getBundle("block");
		}
		else {
			blockBundle = bundle.getBundle("block");
		}
		boolean error = AppHelpers.checkNotNullWithDialog(blockBundle,
				"BlockDetailsActivity",
				"block details activity needs to have a block bundle in the intent extras",
				this,
				R.string.task_details,
				R.string.details_error
		);
		// When either check reports a problem, setup stops before views are bound.
		if (error) return;

		block = Block.blockFromBundle(blockBundle);
		error = AppHelpers.checkNotNullWithDialog(block,
				"BlockDetailsActivity",
				"block details activity needs to have a block bundle in the intent extras",
				this,
				R.string.task_details,
				R.string.details_error
		);
		if (error) return;

		// Views are bound only after a block exists, because every later step reads from it.
		ButterKnife.bind(this);

		amountFormat.setMaximumFractionDigits(2);
		amountFormat.setMinimumFractionDigits(2);
		notes.setText(block.getDescription());

		// start and end times
		startDate.setText(PayPeriods.formatDate(block.getStart()));
		startTime.setText(PayPeriods.formatTime(block.getStart()));
		endDate.setText(PayPeriods.formatDate(block.getEnd()));
		endTime.setText(PayPeriods.formatTime(block.getEnd()));
		if (block == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("refreshing block details UI with null block"));
		} else {
			Prefs prefs = Prefs.getInstance(this);
			String reimbursementNameText, otherIncomeNameText;
			// An empty block name falls back to the stored name under reimbursement-name-key, or
			// to "" when the preferences are unavailable.
			if (block.getReimbursementName().length() == 0) {
				SharedPreferences sharedPrefs = prefs.prefs;
				reimbursementNameText = sharedPrefs != null ? sharedPrefs.getString("reimbursement-name-key", "") : "";
			} else {
				reimbursementNameText = block.getReimbursementName();
			}
			reimbursementName.setText(reimbursementNameText);
			// A zero amount is shown as an empty field rather than "0.00"; isUpdating is still
			// true, so these setText calls do not write back.
			if (block.getReimbursement() == 0.0) {
				reimbursementValue.setText("");
			} else {
				reimbursementValue.setText(amountFormat.format(block.getReimbursement()));
			}

			// Same fallback as the reimbursement name, using other-income-name-key.
			if (block.getOtherIncomeName().length() == 0) {
				SharedPreferences sharedPrefs = prefs.prefs;
				otherIncomeNameText = sharedPrefs != null ? sharedPrefs.getString("other-income-name-key", "") : "";
			} else {
				otherIncomeNameText = block.getOtherIncomeName();
			}
			otherIncomeName.setText(otherIncomeNameText);

			if (block.getOtherIncome() == 0.0) {
				otherIncomeValue.setText("");
			} else {
				otherIncomeValue.setText(amountFormat.format(block.getOtherIncome()));
			}
		}
		// break
		BreakLengthSetter breakLengthSetter = new BreakLengthSetter(this);
		breakDropdown.context = this;
		breakDropdown.breakListener = breakLengthSetter;
		breakDropdown.durationMillis = block.getBreakLength();
		// initializing is held true while the adapter is filled and the selection listener
		// attached, and is cleared right afterwards.
		breakDropdown.initializing = true;
		breakDropdown.populateAdapter();
		breakDropdown.setOnItemSelectedListener(new BreakDropdownSelectionListener(breakDropdown));
		breakDropdown.initializing = false;
		// totals
		refreshTotals();
		// tax
		double tax = block.getTax();
		// A zero tax hides the label; 7.5 would be shown through R.string.percentage as "7.50".
		if (tax == 0.0) {
			taxLabel.setText("");
		} else {
			taxLabel.setText(getString(R.string.percentage, amountFormat.format(tax)));
		}
		taxableBox.setChecked(block.getTaxable());
		// project and hourly rate
		updateProjectAndRate();

		SharedPreferences hintPrefs = getSharedPreferences("hints-prefs", Context.MODE_PRIVATE);
		boolean shown = hintPrefs.getBoolean("block_details_hint_shown", false);
		if (!shown) {
			// The flag is stored before the snackbar shows, so the hint appears at most once even
			// if it is dismissed at once.
			hintPrefs.edit().putBoolean("block_details_hint_shown", true).apply();
			Snackbar snackbar = Snackbar.make(
					findViewById(R.id.rootLayout),
					R.string.setupOvertimeAndHourly,
					Snackbar.LENGTH_LONG
			);
			snackbar.setAction(R.string.settings, new SettingsFragmentClickListener(this));
			snackbar.show();
		}
		// This is cleared last, so that only user edits made after setup reach the block through
		// setAmount.
		isUpdating = false;// don't update block until everything is set up

		// cancel entry reminder notification
		int requestCode = bundle.getInt("request-code", -1);
		// A manual-entry launch cancels the notification with this id; saveBlock schedules the
		// manual-entry reminder again when such a block is saved.
		if (requestCode == 1) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(1898);
		}

		AppHelpers.shouldShowPaywall(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only when getClassifiedTwo is true; otherwise only the superclass
		// menu is returned.
		if (block.getClassifiedTwo()) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.block_details_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home and save fall through to the same branch: save, then finish.
			case android.R.id.home:
			case R.id.save:
				saveBlock();
				finish();
				break;
			case R.id.delete:
				AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(this);
				// The positive button cancels and the negative button deletes; deleting is handed
				// to BlockDetailsDiscardListener.
				deleteAlertBuilder.setPositiveButton(R.string.cancel, NoOpDialogListener.INSTANCE);
				deleteAlertBuilder.setNegativeButton(R.string.delete, new BlockDetailsDiscardListener(this));
				deleteAlertBuilder.setTitle(R.string.delete_block_title);
				deleteAlertBuilder.setMessage(R.string.delete_block_message);
				AlertDialog deleteAlert = deleteAlertBuilder.create();
				deleteAlert.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// This assumes block is set; the bundle is read back in onCreate.
		savedInstanceState.putBundle("block", block.bundleFromBlock());
		super.onSaveInstanceState(savedInstanceState);
	}

	@OnClick
	public void saveButtonClicked(View view) {
		saveBlock();
		finish();
	}

	@OnClick
	public void setEndDate(View view) {
		showDatePicker(false, endDate);
	}

	@OnClick
	public void setEndTime(View view) {
		showTimePicker(false, endTime);
	}

	/**
	 * Opens a dialog to pick a project and hourly rate. OK is handled by BlockDetailsSaveListener,
	 * which gets the fields, the default box and a BlockDetailsRef to this activity.
	 */
	@OnClick
	public void setProjectAndHourlyRate(View clickedView) {
		final Block b = block;
		final BlockDetailsRef ref = new BlockDetailsRef(this);
		NumberFormat format = NumberFormats.numberFormat;
		// This sets two fixed decimals on the format instance held in NumberFormats.numberFormat,
		// not on a copy.
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);

		List<String> projects = new ArrayList<>(AuthManager.instance.getProjects().keySet());
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_project, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(true);

		final AutoCompleteTextView projectName = view.findViewById(R.id.project);
		final EditText hourlyRate = view.findViewById(R.id.hourlyRate);
		hourlyRate.setText(format.format(b.getHourly_rate()));
		hourlyRate.setOnFocusChangeListener(new ClearOnFocusListener(hourlyRate));
		projectName.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, projects));
		// Suggestions from the existing project keys appear after one typed character.
		projectName.setThreshold(1);
		// Passing false sets the text without filtering, so prefilling does not open the
		// suggestion list.
		projectName.setText(b.getProject(), false);
		projectName.setOnItemClickListener(new AmountFormatItemClickListener(projectName, hourlyRate));

		final CheckBox useAsDefaultBox = view.findViewById(R.id.use_default_box);
		builder.setPositiveButton(R.string.ok, new BlockDetailsSaveListener(hourlyRate, projectName, useAsDefaultBox, ref, this));

		final AlertDialog hPlusDialog = builder.create();
		hPlusDialog.setOnShowListener(new DropdownShowListener(projectName));

		// The window can be null; when present, the keyboard is asked to show as the dialog opens.
		if (hPlusDialog.getWindow() != null) {
			hPlusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		hPlusDialog.show();
	}

	@OnClick
	public void setStartDate(View view) {
		showDatePicker(true, startDate);
	}

	@OnClick
	public void setStartTime(View view) {
		showTimePicker(true, startTime);
	}
}
