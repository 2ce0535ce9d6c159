package co.privelio.timetracker.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import androidx.appcompat.app.AppCompatActivity;

import co.privelio.timetracker.R;

import app.BreakLengthSetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Dropdown view for possible break lengths.
 * <p>
 * Defaults of 15, 30, 45, and 60 minutes are provided by the dropdown. A break
 * length that is not among them is added as an entry of its own.
 */
public class BreakDropdown extends AppCompatSpinner {

  public ArrayList<Long> durationValues;
  public boolean initializing = true;
  public AppCompatActivity context;
  public BreakLengthSetter breakListener;
  public long durationMillis;

  public BreakDropdown(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * context must be set before this is called. durationMillis decides the initial selection.
   */
  public final void populateAdapter() {
    // Insertion order keeps the labels in step with the indexes of durationValues.
    LinkedHashMap<String, Long> dropDownMap = new LinkedHashMap<String, Long>();
    dropDownMap.put("---", 0L);
    dropDownMap.put(context.getString(R.string.fifteenM), 900000L);
    dropDownMap.put(context.getString(R.string.thirtyM), 1800000L);
    dropDownMap.put(context.getString(R.string.fourtyFiveM), 2700000L);
    dropDownMap.put(context.getString(R.string.sixtyM), 3600000L);
    dropDownMap.put(context.getString(R.string.other), 0L);
    this.durationValues = new ArrayList<Long>(dropDownMap.values());
    int selection = 0;

    // round break duration down to the whole minute
    long roundedDuration = durationMillis - durationMillis % DateUtils.MINUTE_IN_MILLIS;

    boolean found = false;
    for (int i = 0; i < durationValues.size(); i++) {
      // The first match wins, so a zero duration selects "---" rather than "Other".
      if (roundedDuration == durationValues.get(i)) {
        selection = i;
        found = true;
        break;
      }
    }

    // For example, 20 minutes 30 seconds gives 1,200,000 ms and is appended as a 20-minute entry
    // at index 6.
    if (!found) {// Add an entry for the break length to the end of the dropdown.
      long minutes = TimeUnit.MILLISECONDS.toMinutes(roundedDuration);
      dropDownMap.put(context.getString(R.string.minuteDuration, minutes),
          roundedDuration);
      durationValues.add(roundedDuration);
      selection = durationValues.size() - 1;
    }

    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.context,
        android.R.layout.simple_spinner_item, new ArrayList<String>(dropDownMap.keySet()));

    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    this.setAdapter(spinnerAdapter);

    // A zero duration leaves the spinner on its default first item.
    if (roundedDuration != 0) {
      setSelection(selection);
    }
  }

}
