/*
 * Keeps a time of day as epoch milliseconds, edited in a TimePicker dialog. The constructor builds
 * a fallback time from the XML hour and minute resources. onSetInitialValue picks the starting
 * value, persists it and shows it as the summary. The picker is created in onCreateDialogView
 * before onBindDialogView fills it. On a positive close the chosen time goes through the change
 * listener, which is this object and refreshes the summary, then is persisted.
 */
package co.privelio.timetracker.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import co.privelio.timetracker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Preference that lets the user pick a time of day in a {@link TimePicker}
 * dialog and stores it as milliseconds.
 */
public class TimePreference extends DialogPreference implements
    Preference.OnPreferenceChangeListener {

  /**
   * Fallback time: today's date with the default hour and minute, while seconds and milliseconds
   * keep their values from the moment of construction.
   */
  public long timeMillis;
  public TimePicker timePicker = null;

  public TimePreference(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.dialogPreferenceStyle);
    // The XML entry for this preference should indicate default hour and
    // minute
    // integer values.
    // These values are resources IDs. For example, 0 would be "@integer/0"
    int hour = context.getResources().getInteger(
        attrs.getAttributeResourceValue(null, "defaultHour", -1));
    int minute = context.getResources().getInteger(
        attrs.getAttributeResourceValue(null, "defaultMinute", -1));
    // The calendar starts at the current instant, so only hour and minute are replaced; defaults 9
    // and 30 give today at 09:30.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    timeMillis = c.getTimeInMillis();

    setPositiveButtonText(context.getString(R.string.ok));
    setNegativeButtonText(context.getString(R.string.cancel));

    // Without this line, 'onPreferenceChange' will not update the summary
    setOnPreferenceChangeListener(this);
  }

  public void updateSummary(long millis) {
    CharSequence summary = android.text.format.DateFormat.getTimeFormat(this.getContext())
        .format(new Date(millis).getTime());
    this.setSummary(summary);
  }

  @Override
  public void onBindDialogView(View view) {
    super.onBindDialogView(view);

    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(getPersistedLong(timeMillis));
    timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
  }

  @Override
  public View onCreateDialogView() {
    timePicker = new TimePicker(getContext());

    // Follows the device's 12 or 24 hour setting, the same setting that shapes the summary text.
    timePicker.setIs24HourView(DateFormat
        .is24HourFormat(getContext()));

    return (timePicker);
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    if (positiveResult) {
      // Starts from now, so the saved value carries today's date and current seconds along with
      // the picked hour and minute.
      Calendar c = Calendar.getInstance();

      c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
      c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());

      // A listener returning false vetoes the change, leaving the stored value and the summary as
      // they were.
      if (!callChangeListener(c.getTimeInMillis())) {
        return;
      }

      persistLong(c.getTimeInMillis());
      notifyDependencyChange(shouldDisableDependents());
      notifyChanged();

      updateSummary(c.getTimeInMillis());
    }
  }

  @Override
  public Object onGetDefaultValue(TypedArray a, int index) {
    // Returns an Integer, which onSetInitialValue handles in its final branch, so an XML default
    // falls back to the constructor's time.
    return (a.getInteger(index, 0));
  }

  @Override
  public boolean onPreferenceChange(Preference p, Object newValue) {
    TimePreference tp = (TimePreference) p;
    tp.updateSummary((Long) newValue);
    return true;
  }

  @Override
  public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    long timeMillis;

    // Long and Calendar defaults supply their own milliseconds; null and any other type use
    // timeMillis. With restoreValue set, each is only the fallback for the persisted value.
    if (defaultValue == null) {
      if (restoreValue) {
        timeMillis = getPersistedLong(this.timeMillis);
      } else {
        timeMillis = this.timeMillis;
      }
    } else if (defaultValue instanceof Long) {
      Long tempTimeMillis = (Long) defaultValue;
      if (restoreValue) {
        timeMillis = getPersistedLong(tempTimeMillis);
      } else {
        timeMillis = tempTimeMillis;
      }
    } else if (defaultValue instanceof Calendar) {
      Calendar c = (Calendar) defaultValue;
      if (restoreValue) {
        timeMillis = getPersistedLong(c.getTimeInMillis());
      } else {
        timeMillis = c.getTimeInMillis();
      }
    } else {
      timeMillis = (restoreValue) ? getPersistedLong(this.timeMillis) : this.timeMillis;
    }

    persistLong(timeMillis);
    notifyDependencyChange(shouldDisableDependents());
    notifyChanged();

    updateSummary(timeMillis);
  }
}
