/*
 * Writes an export to a CSV file as a Callable. It opens the file, writes a byte order mark, then
 * gives a CSVWriter to the CommandRunner and sends every row through writer.write. Cell text comes
 * from string resources and from the PayPeriods and MoneyFormat formatters, and summary values
 * come from StatsCache or from the bucket's own earnings. When it is done it closes the writer,
 * dismisses the progress dialog and returns the file's absolute path.
 */
package app.data.format;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import app.account.StatsCache;
import app.data.format.BatchCommitCallback.DocType;
import app.stats.DayBucket;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Writes the export as CSV: a header row, one row per block of each DayBucket in buckets, then one
 * summary row after each bucket for week and pay-period exports.
 */
public final class DataStore implements Callable {
    public final CommandRunner writer;
    public final File file;
    public final Context context;
    public final ProgressDialog progressDialog;
    /**
     * Raw list whose elements call casts to DayBucket, each holding a list of Block.
     */
    public final ArrayList buckets;
    /**
     * For week and pay-period exports, chooses the overtime row from StatsCache over the plain
     * totals row; day exports ignore it.
     */
    public final boolean includeOvertime;
    public final DocType docType;

    public DataStore(CommandRunner writer, File file, Context context, ArrayList buckets, DocType docType, boolean includeOvertime, ProgressDialog progressDialog) {
        this.writer = writer;
        this.file = file;
        this.context = context;
        this.buckets = buckets;
        this.docType = docType;
        this.includeOvertime = includeOvertime;
        this.progressDialog = progressDialog;
    }

    @Override
    public Object call() throws IOException {
        // Opening with a plain FileWriter replaces any existing content of the file.
        FileWriter fileWriter = new FileWriter(this.file);
        // byte order mark
        fileWriter.write(65279);
        // Both the quote and the escape character are the double quote, so a quote inside a value
        // is written doubled; each line ends with \n.
        this.writer.csvWriter = new CSVWriter(fileWriter, ',', '"', '"', "\n");

        // Eleven columns with the last two unlabelled, so the eleven-cell summary rows line up
        // under the same header.
        String[] headers = new String[]{context.getString(R.string.project_or_client), context.getString(R.string.start_date), context.getString(R.string.start_time), context.getString(R.string.end_time), context.getString(R.string.break_unpaid), context.getString(R.string.length), context.getString(R.string.hourlyRate), context.getString(R.string.notes), context.getString(R.string.earnings), "", ""};
        this.writer.write(headers);
        Iterator iterator = this.buckets.iterator();

        while (iterator.hasNext()) {
            DayBucket bucket = (DayBucket) iterator.next();
            Iterator blockIterator = bucket.blocks.iterator();

            while (blockIterator.hasNext()) {
                Block b = (Block) blockIterator.next();
                String project = b.getProject();
                String startDate = PayPeriods.mediumDateFormat.format(b.getStart());
                String startTime = PayPeriods.shortTimeFormat.format(b.getStart());
                String endTime = PayPeriods.shortTimeFormat.format(b.getEnd());
                // E.g. a break of 5400000 becomes 1500 after dividing by 3600 and rounding, then
                // 1.5 hours after dividing by 1000.
                long breakLength = b.getBreakLength();
                // break length in hours, rounded to three decimals
                double breakHours = Math.round(breakLength / 3600.0) / 1000.0;
                String breakText;
                // The preference is read again for each block; with decimal times on, the hours
                // value is passed to the hourDuration string.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_decimal_times", false)) {
                    breakText = context.getString(R.string.hourDuration, breakHours);
                } else {
                    // E.g. 1.5 hours gives 1 and 30 for timeHourMinute, while 0.75 hours gives 45
                    // for minuteDuration, because under one hour the hours part is dropped.
                    int hours = (int) Math.floor(breakHours);
                    int minutes = (int) Math.round(breakHours * 60.0D % 60.0D);
                    if (breakHours < 1.0D) {
                        breakText = context.getString(R.string.minuteDuration, minutes);
                    } else {
                        breakText = context.getString(R.string.timeHourMinute, hours, minutes);
                    }
                }

                String length = MoneyFormat.formatDuration(context, b.decimalLength());
                // Plain Double.toString, so a rate of 25 is written as 25.0 with no currency or
                // locale formatting.
                String hourlyRate = Double.toString(b.getHourly_rate().doubleValue());
                String notes = b.getDescription();
                String earnings = MoneyFormat.formatMoney(b.earnings());
                String[] line = new String[]{project, startDate, startTime, endTime, breakText, length, hourlyRate, notes, earnings, "", ""};
                this.writer.write(line);
            }

            StatsCache.PeriodTotals meta;
            // Day exports get no summary row after their buckets.
            if ((docType == DocType.DOC_TYPE_WEEK || docType == DocType.DOC_TYPE_PAY_PERIOD)) {
                if (includeOvertime) {
                    StatsCache cache = StatsCache.instance;
                    if (docType == DocType.DOC_TYPE_WEEK) {
                        // The bucket's intervalKey picks the precomputed totals from the week map
                        // or the pay-period map of the shared StatsCache.
                        meta = cache.weekStats.get(bucket.intervalKey);
                    } else {
                        meta = cache.periodStats.get(bucket.intervalKey);
                    }

                    // With no totals found, the row is left out and a non-fatal exception goes to
                    // Crashlytics, so the export still completes.
                    if (meta != null) {
                        String[] overtimeRow = new String[]{context.getString(R.string.period_end),
                                context.getString(R.string.daily_overtime) + ":",
                                MoneyFormat.formatDuration(context, meta.dailyOvertime),
                                "",
                                context.getString(R.string.weekly_overtime) + ":",
                                MoneyFormat.formatDuration(context, meta.weeklyOvertime),
                                "",
                                "",
                                "",
                                context.getString(R.string.earnings_inc_overtime) + ":",
                                MoneyFormat.formatMoney(meta.earningsIncOvertime)};
                        this.writer.write(overtimeRow);
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("failed to find PeriodMeta while generating timesheet"));
                    }
                } else {
                    // Without overtime the row holds only the period-end label plus the
                    // total-earnings label and the bucket's earnings in the last two columns.
                    String[] totalsRow = new String[]{context.getString(R.string.period_end), "", "", "", "", "", "", "", "",
                            context.getString(R.string.total_earnings),
                            MoneyFormat.formatMoney(bucket.earnings)};
                    this.writer.write(totalsRow);
                }
            }
        }

        // Closing the CSVWriter also closes the FileWriter under it, which flushes every row to
        // the file.
        this.writer.csvWriter.close();
        this.progressDialog.dismiss();
        // The absolute path is the callable's result.
        return this.file.getAbsolutePath();
    }
}
