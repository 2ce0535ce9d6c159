/*
 * Hosts one preference screen and keeps the rest of the app in step with what the user changes
 * there. onCreate registers the activity as a listener on the default shared preferences and puts
 * SettingsFragment in the content area; onDestroy unregisters it, so changes are acted on only
 * while the activity exists. The fragment fills the currency and weekday lists, writes default
 * weekday sets the first time, and binds every summary through summaryChangeListener.
 * onSharedPreferenceChanged reschedules tracking alarms and reminders, copies overtime thresholds
 * and multipliers into the separate earnings-prefs file, and reloads pay-period settings, while
 * onPause re-reads the week start day and refreshes the cached totals.
 */
package co.privelio.timetracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.main.core.BaseActivity;
import app.main.core.DataStore;
import app.account.BillingManager;
import app.account.BlockRepository;
import app.account.NotificationHelper;
import app.account.StatsCache;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import app.data.tracking.TrackingScheduler;

import app.util.AppHelpers;

import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes are accepted when the activity is asked to show a
        // fragment by class name; any other name returns false and is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragment is committed, so values the fragment writes while it
        // loads, such as first-time weekday defaults, also reach onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppHelpers.logEventByResource(this, R.string.settings_activity_shown);
        // The framework fragment manager is used because PreferenceFragment is a framework
        // fragment; replace() leaves one SettingsFragment in the content area.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only after a change, so leaving the screen always re-reads the
        // week start day that may have been chosen here.
        PayPeriods.loadWeekStartDay();
        // It also reloads the overtime settings from earnings-prefs and recomputes the totals,
        // after the week start day, since the week totals are keyed by week.
        StatsCache.instance.refresh(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this, preference changes no longer
        // trigger rescheduling or overtime copying.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    public static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The value must not be null, because toString is called before any type check; this
            // is why the fragment stores a default set before binding each multi-select
            // preference.
            String stringValue = value.toString();

            if (preference instanceof MultiSelectListPreference) {
                StringBuilder builder = new StringBuilder();
                // The TreeSet sorts the day strings as text, which for the single digits "1" to
                // "7" is also week order, so {"6", "2"} gives "Monday, Saturday" in an English
                // locale.
                Set<String> daysNumeric = new TreeSet<>((Set<String>) value);
                String[] weekDays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
                for (String dayString : daysNumeric) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    int day = Integer.valueOf(dayString);
                    // getWeekdays is indexed by day number 1 (Sunday) to 7 (Saturday) with an
                    // empty element 0, so a stored value outside 1..7 throws here.
                    builder.append(weekDays[day]);
                }
                preference.setSummary(builder.toString());
            } else if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when no entry value matches, and the summary is then
                // cleared to null rather than showing a raw value.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            } else if (preference instanceof SwitchPreference) {
                // Switches keep their XML summary; only a debug line is logged.
                Log.d("settings", "•• changed switch preferences");
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            String preferenceKey = preference.getKey();
            // The cached currency format is dropped; the next amount rebuilds it from the new
            // symbol, which is stored only after this listener returns true.
            if (preferenceKey.equals("currency_symbol")) {
                MoneyFormat.currencyFormat = null;
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryChangeListener
     */
    public static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        if (preference instanceof MultiSelectListPreference) {
            // Multi-select values live as string sets; getStringSet returns null when the key was
            // never stored.
            Set value = PreferenceManager.getDefaultSharedPreferences(
                    preference.getContext()).getStringSet(preference.getKey(), null);
            // Calling the listener directly only updates the summary (and for currency_symbol
            // clears the cached format); its return value is ignored and nothing is saved.
            summaryChangeListener.onPreferenceChange(preference, value);
        } else {
            // Other preferences are read as strings with "" when unset; a key stored under another
            // type makes getString throw ClassCastException, so only string-backed preferences can
            // be bound this way.
            String value = PreferenceManager.getDefaultSharedPreferences(
                    preference.getContext()).getString(preference.getKey(), "");
            summaryChangeListener.onPreferenceChange(preference, value);
        }
    }

    /**
     * No headers are built; the single SettingsFragment added in onCreate is the whole screen.
     */
    @Override
    public void onBuildHeaders(List<Header> buildHeaders) {
    }

    /**
     * With the standard size constants, an extra-large screen (size bits 4) returns true and a
     * large one (3) returns false.
     */
    @Override
    public boolean onIsMultiPane() {
        // extra-large screens show two panes
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment showing the general preferences.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be inflated before any findPreference call below; otherwise every
            // lookup returns null.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            bindSummary(findPreference("week_start_day_list"));

            bindSummary(findPreference("default_hourly_rate"));

            // Display names and currency signs come from two resource arrays matched by position,
            // so both must have the same length and order; the default is the symbol of the device
            // locale's currency.
            ListPreference currencyPreference = (ListPreference) findPreference("currency_symbol");
            String[] currencyUnitList = getResources().getStringArray(R.array.currency_units_list);
            String[] currencySignList = getResources().getStringArray(R.array.currency_sign_list);
            currencyPreference.setEntries(currencyUnitList);
            currencyPreference.setDefaultValue(NumberFormat.getCurrencyInstance().getCurrency().getSymbol());
            currencyPreference.setEntryValues(currencySignList);

            // Used as a map from each multi-select preference key to the string-array resource
            // holding its default days; every key must name a MultiSelectListPreference in the XML
            // or the cast below fails.
            HashMap<String, Integer> defaultDaysByKey = new DataStore(this);
            for (String prefKey : defaultDaysByKey.keySet()) {
                MultiSelectListPreference pref = (MultiSelectListPreference) findPreference(prefKey);
                String[] dayLabels = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
                // Entries are the localized day names and values the strings "1" to "7", the same
                // numbers summaryChangeListener uses to index getWeekdays.
                CharSequence[] entries = new CharSequence[7];
                CharSequence[] entryValues = new CharSequence[7];
                for (int i = 1; i <= 7; i++) {
                    entries[i - 1] = dayLabels[i];
                    entryValues[i - 1] = String.valueOf(i);
                }
                pref.setEntries(entries);
                pref.setEntryValues(entryValues);

                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
                // undefined preferences have a null set
                Set<String> selectedDays = defaultSharedPrefs.getStringSet(prefKey, null);
                // Defaults are applied only when the key was never stored; a stored empty set is
                // not null and is kept, so a user who cleared every day is not reset.
                if (selectedDays == null) {
                    Integer defaultDaysRes = defaultDaysByKey.get(prefKey);
                    String[] selectedDaysArray = getResources().getStringArray(defaultDaysRes);
                    selectedDays = new HashSet<>(Arrays.asList(selectedDaysArray));
                    defaultSharedPrefs.edit().putStringSet(prefKey, selectedDays).apply();
                    pref.setValues(selectedDays);
                }

                // Binding comes after the default is stored, which guarantees the summary listener
                // receives a non-null set.
                bindSummary(pref);
            }
            // Bound only after its entries and values are set, so findIndexOfValue can match the
            // stored sign and show its display name.
            bindSummary(findPreference("currency_symbol"));

            // subscription buttons
            PreferenceCategory paywall = (PreferenceCategory) findPreference("SUBSCRIBE_CATEGORY");
            Preference paywallPref = findPreference("SUBSCRIBE_BUTTON");
            paywallPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppHelpers.openPaywall(getActivity());
                    return true;
                }
            });
            // The subscription check happens once, when the fragment is created; the subscribe
            // button stays hidden or shown until the screen is rebuilt.
            if (BillingManager.getInstance(getActivity()).hasActiveSubscription()) {
                paywall.removePreference(paywallPref);
            }

            Preference managePref = findPreference("MANAGE_SUBSCRIPTION_BUTTON");
            managePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the store's subscription management page with the active subscription
                    // and this package filled into the address.
                    Context context = getActivity();

                    String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            getActiveSubscription(context), context.getPackageName());

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);

                    return true;
                }

                // Returns the first owned subscription that is still subscribed and whose purchase
                // state is PurchasedSuccessfully, or null when billing is not ready or none
                // qualifies; an exception for one subscription is swallowed so the remaining ones
                // are still checked.
                private String getActiveSubscription(Context context) {
                    BillingManager manager = BillingManager.getInstance(context);
                    String activeSubscription = null;

                    if (manager.isBillingReady(App.context)) {
                        List<String> iabSubsToCheck = manager.billingProcessor.listOwnedSubscriptions();
                        for (String subSku : iabSubsToCheck) {
                            try {
                                if (manager.billingProcessor.isSubscribed(subSku)) {
                                    TransactionDetails subDetails = manager.billingProcessor.getSubscriptionTransactionDetails(subSku);
                                    if (subDetails != null && subDetails.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                                        activeSubscription = subSku;
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return activeSubscription;
                }
            });


            updatePayPeriodPreferences();
        }

        /**
         * Called once from onCreate and again whenever the length value preference changes; each
         * call reinstalls the same change listener and re-evaluates whether the start date can be
         * edited.
         */
        public void updatePayPeriodPreferences() {
            long cycle = 0;
            SharedPreferences sharedPreferences = Prefs.getInstance(getActivity()).prefs;
            if (sharedPreferences != null) {
                // A missing unit, like a missing prefs object, leaves the cycle at 0.
                cycle = sharedPreferences.getLong("payperiod.length.unit", 0);
            }

            Preference lengthPref = findPreference("payperiod.length.value");
            lengthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    updatePayPeriodPreferences();
                    return true;
                }
            });

            // Only unit value 3 disables the start date; 0 and every other unit leave it enabled.
            boolean isTwiceAMonthCycle = cycle == 3;
            findPreference("payperiod.startdate").setEnabled(!isTwiceAMonthCycle);
        }

        /**
         * setHasOptionsMenu(true) in onCreate is what routes menu selections to this fragment.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                getActivity().onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any of these changes reschedules the tracking alarms from the current stored values.
        if (key.equals("tracking_start_time") || key.equals("tracking_stop_time") || key.equals("tracking_week_days")) {
            // tracking start/stop times or week days changed, reschedule
            TrackingScheduler.instance.scheduleTrackingAlarms(this, false);
        }

        if (key.equals("disable_notif_week_days")) {
            NotificationHelper.initChannelAndCancel(this);
        }

        if (key.equals("notifications_reminders_enabled") || key.equals("notifications_reminder_time")) {
            NotificationHelper.scheduleNightlyReminder(this);
        }

        // Stores the overtime values in the earnings preferences
        try {
            // Overtime settings are stored as strings in the default preferences but read as
            // floats or multipliers from earnings-prefs, so each change is converted and copied
            // there.
            SharedPreferences earningsPrefs = getSharedPreferences("earnings-prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor earningsPrefsEditor = earningsPrefs.edit();
            boolean settingsAnalyticsFlag = false;
            switch (key) {
                // A missing threshold is copied as -1; for example "40" becomes 40.0f, while text
                // that is not a number throws NumberFormatException, is recorded by the catch
                // below and leaves the earnings value unchanged.
                case "weekly_overtime.hours":
                    // convert the string to float
                    earningsPrefsEditor.putFloat("weekly_overtime_t",
                            Float.parseFloat(sharedPreferences.getString("weekly_overtime.hours", "-1")))
                            .apply();
                    settingsAnalyticsFlag = true;
                    break;
                case "weekly_overtime.coef.index":
                    storeOvertimeCoef(sharedPreferences, "weekly_overtime.coef.index",
                            "weekly_overtime_m", earningsPrefsEditor);

                    settingsAnalyticsFlag = true;
                    break;
                case "daily_overtime.hours1":
                    earningsPrefsEditor.putFloat("daily_overtime_t1",
                            Float.parseFloat(sharedPreferences.getString("daily_overtime.hours1", "-1")))
                            .apply();
                    settingsAnalyticsFlag = true;
                    break;
                case "daily_overtime.hours2":
                    earningsPrefsEditor.putFloat("daily_overtime_t2",
                            Float.parseFloat(sharedPreferences.getString("daily_overtime.hours2", "-1")))
                            .apply();
                    settingsAnalyticsFlag = true;
                    break;
                case "daily_overtime.coef.index1":
                    storeOvertimeCoef(sharedPreferences, "daily_overtime.coef.index1",
                            "daily_overtime_m1", earningsPrefsEditor);
                    settingsAnalyticsFlag = true;
                    break;
                case "daily_overtime.coef.index2":
                    storeOvertimeCoef(sharedPreferences, "daily_overtime.coef.index2",
                            "daily_overtime_m2", earningsPrefsEditor);
                    settingsAnalyticsFlag = true;
                    break;
            }
            // Logged for any of the six overtime keys.
            if (settingsAnalyticsFlag) {
                AppHelpers.logOneTimeEvent(this, "overtime_adjusted");
            }


            // The pay-period config must be reloaded before the totals are recomputed, since the
            // totals are grouped by pay period; the blocks are taken from the current live data
            // value.
            if (key.equals("payperiod.startdate")
                    || key.equals("payperiod.length.value")
                    || key.equals("payperiod.length.unit")
                    || key.equals("payperiod.twice_d1.value")
                    || key.equals("payperiod.twice_d2.value")) {
                PayPeriods.loadPayPeriodConfig();
                StatsCache.instance.computeTotals(BlockRepository.getBlocksLiveData().getValue());
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Given one of the overtime coef index shared prefs keys, the stored
     * index is mapped to its corresponding coef value, which is then stored.
     * <p>
     * If no valid coef value can be determined from the index, 0 is stored.
     *
     * @param sharedPreferences A shared preferences instance
     * @param sourceKey         The key of the preference which holds the coef index.
     * @param targetKey         The key of the preference where the coef value will be stored.
     * @param editor            An earnings shared preferences editor
     */
    public final void storeOvertimeCoef(SharedPreferences sharedPreferences, String sourceKey, String targetKey,
                                        SharedPreferences.Editor editor) {
        // The index must be stored as a long and defaults to 0; for example index 3 stores 1.5f,
        // while 0 or 5 store 0.
        long coefIndex = sharedPreferences.getLong(sourceKey, 0);
        float coef = 0;
        switch ((int) coefIndex) {
            case 1:
                coef = 1.25f;
                break;
            case 2:
                coef = 1.4f;
                break;
            case 3:
                coef = 1.5f;
                break;
            case 4:
                coef = 2f;
                break;
        }
        editor.putFloat(targetKey, coef).apply();
    }
}
