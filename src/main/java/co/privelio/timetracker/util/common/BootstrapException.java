/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package co.privelio.timetracker.util.common;

public class BootstrapException extends Exception {

    public BootstrapException(final String message, final Exception exception) {
        super(message, exception);
    }

    public BootstrapException(final String message) {
        super(message);
    }

}
