/*
 * Turns the tracking log file into TrackingSession records and stores them through
 * LocationRepository. parseLogFile reads from the byte offset saved as Last-Log-Location and tries
 * each line against three patterns: location fixes go to handleLocation, which grows a session
 * while fixes stay within 70 m of its average and starts a new one otherwise; activity lines add
 * state time to the last session; and stop lines close it. finishLastRecord closes a session, and
 * finalizeRecords stores it and saves the resume offset only when the session is kept. The
 * singleton's context, records and offsets are shared by every method, and getParseTask runs the
 * parse on its own thread.
 */
package app.data.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.format.Prefs;
import app.data.tracking.remote.DeleteCurrentMarkTask;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationInsertIfNotIgnored;
import app.data.tracking.remote.LocationRepository;
import app.util.AppHelpers;

import co.privelio.timetracker.R;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogActivityParser {
    /**
     * Created lazily by getInstance and reused afterwards, so the offsets and the running task
     * survive between parses.
     */
    public static LogActivityParser instance;

    /**
     * Group 1 is the timestamp, 2 the provider, 3 and 4 latitude and longitude, 6 the accuracy and
     * 10 the optional speed; only these groups are read.
     */
    public static Pattern locationPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) \\| onLocationChanged: Location\\[(.*) (.*),(.*) (hA|a)cc=(\\d*) et=([\\w+]*) ?(alt=[0-9\\.]+ )?(vel=([0-9\\.]+) )?.*\\]", Pattern.DOTALL);
    /**
     * Group 2 is the activity type id and group 3 its confidence.
     */
    public static Pattern activityPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) \\| Detected activity: (\\d+), (\\d+)", Pattern.DOTALL);
    public static Pattern stopPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) \\| Tracking Stopped", Pattern.DOTALL);
    /**
     * File offset just after the last location line that grew a session; finalizeRecords saves it
     * as Last-Log-Location so the next parse resumes there.
     */
    public long lastLogLocation = 0L;
    /**
     * Holds the file position just after the latest activity line, not a time; finishLastRecord
     * may move lastLogLocation up to it.
     */
    public long lastActivityTime = 0L;

    public Context context;
    /**
     * The parse in progress, if any; getParseTask hands it out while it is incomplete instead of
     * starting another one.
     */
    public Task<Integer> parseTask = null;
    /**
     * Sessions of the current parse in file order; only the last one is ever grown, closed or
     * removed.
     */
    public ArrayList<TrackingSession> records = new ArrayList<>();

    public LogActivityParser() {
    }

    public static LogActivityParser getInstance() {
        if (instance == null) {
            instance = new LogActivityParser();
        }

        return instance;
    }

    public final void finishLastRecord(long cutoffTime) {
        TrackingSession last = getLastRecord();
        // Without a session, or with one already closed, nothing happens; the uploaded flag is
        // what keeps a session from being closed twice.
        if (last == null || last.uploaded) {
            return;
        }
        // The ongoing state is recorded again at the cutoff with confidence 100, but only when the
        // cutoff falls after that state began.
        if (cutoffTime > last.stateStart) {
            last.recordState(last.currentState, 100, cutoffTime);
        }
        // Vehicle, bicycle, running and tilting count as moving, while still and on-foot count as
        // idle.
        long moving = last.stateDurations[DetectedActivity.IN_VEHICLE] + last.stateDurations[DetectedActivity.ON_BICYCLE] + last.stateDurations[DetectedActivity.RUNNING] + last.stateDurations[DetectedActivity.TILTING];
        long walking = last.stateDurations[DetectedActivity.WALKING];
        long unknown = last.stateDurations[DetectedActivity.UNKNOWN];
        long idle = last.stateDurations[DetectedActivity.STILL] + last.stateDurations[DetectedActivity.ON_FOOT];
        System.out.println(String.format(Locale.US, "total act { still: %d, walking: %d, moving: %d, unknown: %d }", idle, walking, moving, unknown));
        // Mostly still: end the session where the pause began.
        boolean mostlyStill = idle > moving + walking + unknown;
        // E.g. 40 minutes idle against 10 moving, 5 walking and 0 unknown counts as mostly still;
        // the end is then pulled back only when pauseStart is above 0.
        if (mostlyStill && last.pauseStart > 0) {
            last.endTime = last.pauseStart;
            // The resume offset moves to the latest activity line when that line lies further into
            // the file.
            if (lastActivityTime > lastLogLocation) {
                lastLogLocation = lastActivityTime;
            }
        }
        // finalizeRecords runs while uploaded is still false, because it returns early on closed
        // sessions; it either stores the session or removes it for being too short, and the flag
        // is set afterwards in both cases.
        finalizeRecords(false);
        last.uploaded = true;
    }

    public final TrackingSession getLastRecord() {
        if (records.size() < 1) {
            return null;
        }
        return records.get(records.size() - 1);
    }

    // Returns the number of parsed records.
    public final Integer parseLogFile() {
        // Records are rebuilt from nothing on each parse, and sessions from earlier parses are not
        // carried over.
        records.clear();
        String logFilePath = null;
        try {
            logFilePath = AppHelpers.logFilePath(context);
            File logFile = new File(logFilePath);
            // A missing log counts as zero records and returns before finalizeRecords runs.
            if (!logFile.exists()) {
                System.err.println("Log file doesn't exist: " + logFile.getPath());

                return 0;
            }
            RandomAccessFile raf = new RandomAccessFile(logFile, "r");
            Prefs preferences = Prefs.getInstance(context);
            SharedPreferences prefs = preferences.prefs;
            // Reading resumes at the offset saved for the last kept session, or at 0 when none was
            // saved or Prefs holds no SharedPreferences.
            long seekPos = prefs == null ? 0L : prefs.getLong("Last-Log-Location", 0L);
            // The offset starts here, so a session that never moves it saves the same position
            // again.
            lastLogLocation = seekPos;
            raf.seek(seekPos);

            String strLine;
            // readLine turns each byte into one char without decoding; the patterns match only
            // ASCII text.
            while ((strLine = raf.readLine()) != null) {
                // Patterns are tried in the order location, activity, stop, and a line that
                // matches none of them is skipped.
                Matcher locationMatch = locationPattern.matcher(strLine);
                if (locationMatch.find()) {
                    try {
                        LogLocation locationObj = parseLocationLine(locationMatch);
                        // The file pointer after this line is handed over so that a growing
                        // session can move the resume offset past it.
                        handleLocation(locationObj, raf.getFilePointer());
                    } catch (NumberFormatException e) {
                        // A fix with a number that is no number is passed over.
                        System.err.println(strLine);
                        e.printStackTrace();
                    }
                } else {
                    Matcher activityMatch = activityPattern.matcher(strLine);
                    if (activityMatch.find()) {
                        parseActivityLine(activityMatch, strLine);
                        lastActivityTime = raf.getFilePointer();
                    } else {
                        Matcher stopMatch = stopPattern.matcher(strLine);
                        if (stopMatch.find()) {
                            try {
                                String dateStr = stopMatch.group(1);
                                // Pattern letter S still parses all three digits as milliseconds,
                                // e.g. .250 gives 250 ms.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
                                Date date = dateFormat.parse(dateStr);
                                long endTime = date.getTime();
                                finishLastRecord(endTime);
                            } catch (ParseException e) {
                                System.err.println(strLine);
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            raf.close();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }

        // With at least one session, this removes the stored current-location mark and, if the
        // last session is still open, stores that session as the new current location.
        finalizeRecords(true);

        for (TrackingSession record : records) {
            System.out.println(record);
        }

        // Sessions removed for lasting under ten minutes are not counted.
        return records.size();
    }

    public void handleLocation(LogLocation locationObj, final long filePos) {
        TrackingSession last = getLastRecord();

        // A fix with accuracy above 70 never joins a session, yet it still closes the last one
        // when it lies beyond accuracy + 70 from the average; e.g. accuracy 100 at 200 m closes it
        // (200 > 170), while 150 m does not.
        if (locationObj.accuracy > 70) {
            if (last != null && last.averageLocation.distanceTo(locationObj) > locationObj.accuracy + 70) {
                finishLastRecord(locationObj.time);
            }
            return;
        }

        // The first usable fix opens a session that starts and ends at its time.
        if (last == null) {
            last = new TrackingSession();
            last.lastLocation = locationObj;
            last.addLocation(locationObj);
            last.startTime = last.endTime = locationObj.time;
            records.add(last);
        } else if (last.averageLocation.distanceTo(locationObj) < 70 && !last.uploaded) {
            last.averageLocation.distanceTo(locationObj);
            last.endTime = locationObj.time;
            last.addLocation(locationObj);

            // lastLocation is replaced only by a fix that is about as accurate (under 8, or less
            // than 2 worse) and either gains a speed or reports a lower one; e.g. current accuracy
            // 10 with no speed, new 11 with speed 0.5, switches.
            if (locationObj.accuracy < 8 || locationObj.accuracy < last.lastLocation.accuracy + 2) {
                boolean shouldUpdate = (locationObj.hasSpeed() && !last.lastLocation.hasSpeed()) || (locationObj.hasSpeed() && locationObj.speed < last.lastLocation.speed);
                if (shouldUpdate) {
                    System.out.println("Switched center from " + last.lastLocation.latitude + "," + last.lastLocation.longitude + " to => " + locationObj.latitude + ", " + locationObj.longitude);
                    last.lastLocation = locationObj;
                }
            }
            // Only a fix that grew a session moves the resume offset.
            lastLogLocation = filePos;
        } else {
            last.averageLocation.distanceTo(locationObj);

            // A fix 70 m or more away, or any fix after the last session was closed, closes the
            // last session (a no-op if it is already closed) and opens a new one from this fix.
            finishLastRecord(locationObj.time);

            last = new TrackingSession();
            last.lastLocation = locationObj;
            last.addLocation(locationObj);
            last.startTime = last.endTime = locationObj.time;
            records.add(last);
        }
    }

    /**
     * Inserts through LocationInsertIfNotIgnored on the repository executor and waits via
     * AppUtils.await; failures are only printed, so callers carry on as if the insert worked.
     */
    public final void persistBlock(LocalLocation blockObj) {
        LocationRepository storage = LocationRepository.getInstance(context);
        try {
            Task insertTask = AppUtils.call(LocationRepository.executor, new LocationInsertIfNotIgnored(storage, blockObj));
            AppUtils.await(insertTask);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // When tracking finishes, the last record is stored as the current location;
    // otherwise it is stored unless it lasted less than ten minutes, in which case it is dropped.
    public final void finalizeRecords(boolean isFinishTracking) {
        TrackingSession lastRecord = getLastRecord();
        if (lastRecord == null) {
            return;
        }

        // The old current-location mark is deleted even when the last session turns out to be
        // closed already and the method returns just below.
        if (isFinishTracking) {
            try {
                LocationRepository storage = LocationRepository.getInstance(context);
                Task deleteTask = AppUtils.call(LocationRepository.executor, new DeleteCurrentMarkTask(storage));

                AppUtils.await(deleteTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A closed session has already been stored or dropped by finishLastRecord and is not
        // stored again.
        if (lastRecord.uploaded) {
            return;
        }

        int startHour = context.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_HOUR);
        int startMin = context.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_MINUTE);
        // The start moves up to the boundary that Prefs.resolveTimeOfDay derives from the
        // tracking_start_time preference, with resource defaults, whenever it is earlier; e.g. a
        // boundary of 08:00 and a start of 06:40 give 08:00.
        long startBoundary = Prefs.resolveTimeOfDay(context, "tracking_start_time", startHour, startMin, lastRecord.startTime);
        if (lastRecord.startTime < startBoundary) {
            lastRecord.startTime = startBoundary;
        }

        if (isFinishTracking) {
            try {
                LocalLocation blockObj = lastRecord.toDataObject();
                // On this path the resume offset is not saved, so the same lines are read again by
                // the next parse.
                blockObj.markedAs = LocalLocation.MarkType.MARK_AS_CURRENT_LOCATION;
                persistBlock(blockObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing start or end (below 1) is kept regardless; otherwise the session must last
            // at least 600000 ms, so 09:00 to 09:08 is dropped and its offset is not saved.
            boolean shouldPersist = (lastRecord.endTime < 1 || lastRecord.startTime < 1)
                                    || (lastRecord.endTime - lastRecord.startTime >= 10 * 60000L);

            if (shouldPersist) {
                persistBlock(lastRecord.toDataObject());

                Prefs preferences = Prefs.getInstance(context);
                SharedPreferences.Editor editor = preferences.prefs.edit();
                editor.putLong("Last-Log-Location", lastLogLocation);
                editor.apply();
            } else if (records.size() > 0) {
                // Once it is removed, the previous session is already closed or absent, so the
                // next fix opens a fresh session.
                records.remove(records.size() - 1);
            }
        }
    }

    public final LogLocation parseLocationLine(Matcher locationMatch) {
        String timeStamp = locationMatch.group(1);
        String providerName = locationMatch.group(2);
        String latitude = locationMatch.group(3);
        String longitude = locationMatch.group(4);
        String accuracyValue = locationMatch.group(6);
        String speed = locationMatch.group(10);
        LogLocation locationObj = new LogLocation(providerName);

        // An unparsable timestamp is printed and leaves time as the constructor set it.
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
            Date date = fmt.parse(timeStamp);
            locationObj.time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Bad numbers throw NumberFormatException, and the parse loop passes over the line.
        locationObj.latitude = Float.parseFloat(latitude);
        locationObj.longitude = Float.parseFloat(longitude);
        locationObj.accuracy = Float.parseFloat(accuracyValue);
        // flag: accuracy is set
        locationObj.fields |= 8;
        // Group 10 is null when the line has no vel= part, and the speed flag then stays clear.
        if (speed != null) {
            locationObj.speed = Float.parseFloat(speed);
            // flag: speed is set
            locationObj.fields |= 2;
        }

        return locationObj;
    }

    /**
     * Records the activity on the last session from its timestamp, and lines before any session
     * are ignored; a bad timestamp prints the line, while a type or confidence too large for int
     * propagates to parseLogFile.
     */
    public final void parseActivityLine(Matcher activityMatch, String strLine) {
        try {
            String dateStr = activityMatch.group(1);
            int typeId = Integer.parseInt(activityMatch.group(2));
            int confidence = Integer.parseInt(activityMatch.group(3));

            SimpleDateFormat logActivityDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
            Date date = logActivityDF.parse(dateStr);
            long stateStart = date.getTime();
            if (getLastRecord() != null) {
                getLastRecord().recordState(typeId, confidence, stateStart);
            }
        } catch (ParseException e) {
            System.err.println(strLine);
            e.printStackTrace();
        }
    }

    public Task<Integer> getParseTask() {
        // A parse still running is shared, so callers that overlap get the same task.
        if (this.parseTask != null && !this.parseTask.isComplete()) {
            return this.parseTask;
        }

        ExecutorService taskExecutor = Executors.newSingleThreadExecutor();

        // Each new parse gets its own single-thread executor, and the callable clears parseTask
        // itself before returning.
        Task<Integer> parseTask = AppUtils.call(taskExecutor, new Callable() {
            @Override
            public Object call() {
                Integer parseRes = parseLogFile();
                LogActivityParser.this.parseTask = null;
                return parseRes;
            }
        });
        // The executor takes no more work, so its thread ends with this parse.
        taskExecutor.shutdown();
        // Assigned after submission, so a parse that already finished may leave a completed task
        // here, which the check above treats as done.
        this.parseTask = parseTask;

        return this.parseTask;
    }

    public void setContext(Context context) {
        // The application context is stored instead of the given one, so the long-lived singleton
        // holds no shorter-lived component.
        this.context = context.getApplicationContext();
    }
}
