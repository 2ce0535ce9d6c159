package app.veldavex;

/**
 * Shared runnable that reopens the click gate in DebouncedClickListener.
 */
public final class ClickFlagReset implements Runnable {
    public static final ClickFlagReset INSTANCE = new ClickFlagReset();

    @Override
    public final void run() {
        DebouncedClickListener.clickAllowed = true;
    }
}
