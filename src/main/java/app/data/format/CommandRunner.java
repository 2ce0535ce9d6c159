package app.data.format;

import com.opencsv.CSVWriter;

import java.util.Objects;

public class CommandRunner {
    public CSVWriter runner;

    public void write(String[] params) {
        // Throws NullPointerException when runner was never assigned.
        Objects.requireNonNull(runner);
        runner.writeNext(params);
    }
}
