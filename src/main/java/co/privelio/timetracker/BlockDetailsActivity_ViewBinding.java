package co.privelio.timetracker;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.data.format.Prefs;

import co.privelio.timetracker.widget.BreakDropdown;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;

/**
 * Connects the views of the block details layout to fields of BlockDetailsActivity and routes
 * their edits and clicks back into the activity and its block.
 */
public class BlockDetailsActivity_ViewBinding implements Unbinder {
  public TextWatcher notesWatcher;

  public TextWatcher reimbursementNameWatcher;

  public TextWatcher reimbursementValueWatcher;

  public TextWatcher otherIncomeNameWatcher;

  public TextWatcher otherIncomeValueWatcher;

  public TextWatcher taxWatcher;

  /**
   * Must run on the UI thread after the layout is set. Every id is required: a missing view
   * throws, and the quoted text names the field or method in the error. Listeners are attached
   * right after each view is assigned, so a target field is set before its listener can fire.
   */
  @UiThread
  public BlockDetailsActivity_ViewBinding(final BlockDetailsActivity target, View source) {
    target.totalTime = Utils.castView(Utils.findRequiredView(source, R.id.total_time, "field 'totalTime'"), R.id.total_time, "field 'totalTime'", TextView.class);
    target.netEarning = Utils.castView(Utils.findRequiredView(source, R.id.net_earning, "field 'netEarning'"), R.id.net_earning, "field 'netEarning'", TextView.class);
    View notes = Utils.findRequiredView(source, R.id.notes, "field 'notes' and method 'setNotes'");
    target.notes = Utils.castView(notes, R.id.notes, "field 'notes'", EditText.class);
    this.notesWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable newText) {
        // isUpdating is set while the activity fills the fields itself, so those programmatic
        // edits neither overwrite the block nor touch stored defaults.
        if (!target.isUpdating) {
          target.block.setDescription(newText.toString());
        }
      }
    };
    ((TextView) notes).addTextChangedListener(notesWatcher);
    View startDate = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'setStartDate'");
    target.startDate = Utils.castView(startDate, R.id.startDate, "field 'startDate'", EditText.class);
    // Repeated taps in quick succession are collapsed, so a picker is not opened twice.
    startDate.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setStartDate(v);
      }
    });
    View startTime = Utils.findRequiredView(source, R.id.startTime, "field 'startTime' and method 'setStartTime'");
    target.startTime = Utils.castView(startTime, R.id.startTime, "field 'startTime'", EditText.class);
    startTime.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setStartTime(v);
      }
    });
    View endDate = Utils.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'setEndDate'");
    target.endDate = Utils.castView(endDate, R.id.endDate, "field 'endDate'", EditText.class);
    endDate.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setEndDate(v);
      }
    });
    View endTime = Utils.findRequiredView(source, R.id.endTime, "field 'endTime' and method 'setEndTime'");
    target.endTime = Utils.castView(endTime, R.id.endTime, "field 'endTime'", EditText.class);
    endTime.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setEndTime(v);
      }
    });
    target.breakDropdown = Utils.castView(Utils.findRequiredView(source, R.id.break_spinner, "field 'breakDropdown'"), R.id.break_spinner, "field 'breakDropdown'", BreakDropdown.class);
    target.projectName = Utils.castView(Utils.findRequiredView(source, R.id.project_name, "field 'projectName'"), R.id.project_name, "field 'projectName'", TextView.class);
    target.rate = Utils.castView(Utils.findRequiredView(source, R.id.rate, "field 'rate'"), R.id.rate, "field 'rate'", TextView.class);
    View reimbursement = Utils.findRequiredView(source, R.id.reimbursement, "field 'reimbursementName' and method 'setReimbursementName'");
    target.reimbursementName = Utils.castView(reimbursement, R.id.reimbursement, "field 'reimbursementName'", AppCompatEditText.class);
    this.reimbursementNameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable newText) {
        if (!target.isUpdating) {
          target.block.setReimbursementName(newText.toString());
          // Besides the block, the name is stored under this key, so the same text is written
          // twice per change.
          target.saveString("reimbursement-name-key", newText.toString());
        }
      }
    };
    ((TextView) reimbursement).addTextChangedListener(reimbursementNameWatcher);
    View reimbursementValue = Utils.findRequiredView(source, R.id.reimbursement_value, "field 'reimbursementValue' and method 'setReimbursementValue'");
    target.reimbursementValue = Utils.castView(reimbursementValue, R.id.reimbursement_value, "field 'reimbursementValue'", EditText.class);
    this.reimbursementValueWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable newText) {
        // Not guarded by isUpdating, so programmatic edits also reach setAmount; false marks the
        // reimbursement field.
        target.setAmount(newText.toString(), false);
      }
    };
    ((TextView) reimbursementValue).addTextChangedListener(reimbursementValueWatcher);
    View otherIncome = Utils.findRequiredView(source, R.id.bonus, "field 'otherIncomeName' and method 'setBonusName'");
    target.otherIncomeName = Utils.castView(otherIncome, R.id.bonus, "field 'otherIncomeName'", AppCompatEditText.class);
    this.otherIncomeNameWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable newText) {
        if (!target.isUpdating) {
          target.block.setOtherIncomeName(newText.toString());
          target.saveString("other-income-name-key", newText.toString());
        }
      }
    };
    ((TextView) otherIncome).addTextChangedListener(otherIncomeNameWatcher);
    View otherIncomeValue = Utils.findRequiredView(source, R.id.bonus_value, "field 'otherIncomeValue' and method 'setBonusValue'");
    target.otherIncomeValue = Utils.castView(otherIncomeValue, R.id.bonus_value, "field 'otherIncomeValue'", EditText.class);
    this.otherIncomeValueWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable newText) {
        // Also unguarded; true marks the other-income field, which shares setAmount with
        // reimbursement.
        target.setAmount(newText.toString(), true);
      }
    };
    ((TextView) otherIncomeValue).addTextChangedListener(otherIncomeValueWatcher);
    View tax = Utils.findRequiredView(source, R.id.tax_value, "field 'taxLabel' and method 'setTax'");
    target.taxLabel = Utils.castView(tax, R.id.tax_value, "field 'taxLabel'", TextView.class);
    this.taxWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Tax is read as the text changes, not in afterTextChanged. castParam requires the text to
      // be an Editable and fails otherwise.
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        Editable s = Utils.castParam(text, "onTextChanged", 0, "setTax", 0, Editable.class);
        if (!target.isUpdating) {
          String taxValue = s.toString();
          // A cleared field means no tax, so empty input stores 0.0 instead of keeping the
          // previous rate.
          if (taxValue.isEmpty()) {
            target.block.setTax(0.0);
          } else {
            try {
              double parsed = BlockDetailsActivity.amountFormat.parse(taxValue).doubleValue();
              target.block.setTax(parsed);
            } catch (ParseException e) {
              target.block.setTax(0.0);
              FirebaseCrashlytics.getInstance().recordException(e);
            }
          }
          // Remember the entered rate as the default for later blocks
          SharedPreferences.Editor editor = Prefs.getInstance(target).prefs.edit();
          // The double is narrowed to a float here, so the stored default can differ slightly from
          // the block's value in the last digits.
          editor.putFloat("default_tax_rate", (float) target.block.getTax());
          // apply() writes asynchronously; the default may not be on disk yet when the next block
          // reads it.
          editor.apply();
          // Runs after both the block and the default are set so the totals reflect the new rate.
          target.refreshTotals();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) tax).addTextChangedListener(taxWatcher);
    View taxable = Utils.findRequiredView(source, R.id.taxable_box, "field 'taxableBox' and method 'setTaxable'");
    target.taxableBox = Utils.castView(taxable, R.id.taxable_box, "field 'taxableBox'", CheckBox.class);
    ((CompoundButton) taxable).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Same guard as the text fields: only a user toggle changes the block and the saved
        // default.
        if (!target.isUpdating) {
          target.block.setTaxable(isChecked);
          SharedPreferences.Editor editor = Prefs.getInstance(target).prefs.edit();
          editor.putBoolean("default_taxable", isChecked);
          editor.apply();
          target.refreshTotals();
        }
      }
    });
    // Only a click target; the layout itself is not kept in a field.
    View projectLayout = Utils.findRequiredView(source, R.id.project_layout, "method 'setProjectAndHourlyRate'");
    projectLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setProjectAndHourlyRate(v);
      }
    });
    // Debounced like the pickers, so a double tap does not run the save twice.
    View saveButton = Utils.findRequiredView(source, R.id.save_button, "method 'saveButtonClicked'");
    saveButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveButtonClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
