/*
 * Formats money amounts and durations for display. Money goes through one lazily built currency
 * format whose symbol can be overridden by the currency_symbol preference. getCurrencyFormat
 * builds it once and resets it to whole units on every call, so formatMoney adds fractional digits
 * only for the current call. Durations are shown either as decimal hours or as hours and minutes,
 * depending on the show_decimal_times preference.
 */
package app.data.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.privelio.timetracker.App;
import co.privelio.timetracker.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class MoneyFormat {
    public static final DecimalFormat decimalFormat = new DecimalFormat("#,###.#");
    public static final DecimalFormat wholeFormat = new DecimalFormat("#,###");
    // Lazy-load currency format so that it reflects custom symbol
    public static NumberFormat currencyFormat;

    public static final String formatMoney(double amount) {
        NumberFormat fmt = getCurrencyFormat();
        // Raising the minimum to 2 also raises the maximum, so 12.5 and -12.5 show two decimals.
        if (amount % 1 != 0) {
            fmt.setMinimumFractionDigits(2);
        }
        return fmt.format(amount);
    }

    public static String formatDuration(Context context, double hours) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("show_decimal_times", false)) {
            return context.getString(R.string.hourDuration, hours);
        } else {
            int wholeHours = (int) Math.floor(hours);
            // For example, 1.75 hours gives wholeHours 1 and minutes 45, and 0.5 hours takes the
            // minute-only string with 30.
            int minutes = (int) Math.round((hours * 60) % 60);
            if (hours < 1)
                return context.getString(R.string.minuteDuration, minutes);
            else
                return context.getString(R.string.timeHourMinute, wholeHours, minutes);
        }
    }

    public static NumberFormat getCurrencyFormat() {
        if (currencyFormat == null) {
            currencyFormat = NumberFormat.getCurrencyInstance();
            DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
            // If the preference is absent, the locale's own symbol is used as the default.
            decimalFormatSymbols.setCurrencySymbol(
                    PreferenceManager.getDefaultSharedPreferences(App.context).getString(
                            "currency_symbol", decimalFormatSymbols.getCurrencySymbol()));
            ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(decimalFormatSymbols);
        }
        // This reset is needed because formatMoney may have raised the fraction digits on this
        // shared instance in an earlier call.
        currencyFormat.setMinimumFractionDigits(0);
        currencyFormat.setMaximumFractionDigits(0);
        return currencyFormat;
    }
}
