package app.data.format;

import com.opencsv.CSVWriter;

import java.util.Objects;

public class CommandRunner {
    public CSVWriter csvWriter;

    public void write(String[] params) {
        // Throws NullPointerException when csvWriter was never assigned.
        Objects.requireNonNull(csvWriter);
        csvWriter.writeNext(params);
    }
}
