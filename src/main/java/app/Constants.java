package app;

public class Constants {
    /**
     * Hourly rate used when the stored default rate is not a number.
     */
    public static final Double DEFAULT_HOURLY_RATE = 10.0;
}
