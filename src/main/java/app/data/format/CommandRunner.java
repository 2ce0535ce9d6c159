package app.data.format;

import java.io.IOException;
import java.util.Objects;

public class CommandRunner {
    public f.e.a_2 runner;

    public void run(String[] params) {
        // Throws NullPointerException when runner was never assigned.
        Objects.requireNonNull(runner);
        try {
            runner.c(params, true, new StringBuilder(1024));
        } catch (IOException e) {
        }
    }
}
