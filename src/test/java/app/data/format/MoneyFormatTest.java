/*
 * Checks money and duration formatting together with the preferences they read.
 * MoneyFormat.currencyFormat is cleared before each money check so the formatter is rebuilt from
 * the current preferences. It is cleared again at the end, so later tests do not inherit the euro
 * symbol.
 */
package app.data.format;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import co.privelio.timetracker.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyFormatTest {

    @Test
    public void moneyShowsCentsOnlyWhenThereAreAnyAndUsesTheChosenSymbol() {
        MoneyFormat.currencyFormat = null;
        // Whole amounts drop the cents and get thousands separators; 12.5 shows both decimals.
        assertEquals("$1,234", MoneyFormat.formatMoney(1234));
        assertEquals("$12.50", MoneyFormat.formatMoney(12.5));
        assertEquals("$7", MoneyFormat.formatMoney(7));
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putString("currency_symbol", "€").commit();
        MoneyFormat.currencyFormat = null;
        assertEquals("€3.25", MoneyFormat.formatMoney(3.25));
        MoneyFormat.currencyFormat = null;
    }

    @Test
    public void durationsAreDecimalOrHoursAndMinutes() {
        // 1.75 h reads as 1:45, while under an hour shows minutes only.
        assertEquals("1:45", MoneyFormat.formatDuration(App.context, 1.75));
        assertEquals("30 min", MoneyFormat.formatDuration(App.context, 0.5));
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putBoolean("show_decimal_times", true).commit();
        // With decimal times chosen, hours show with two decimals and an h.
        assertEquals("1.50 h", MoneyFormat.formatDuration(App.context, 1.5));
    }
}
