package app.data.format;

/**
 * Marker only; BreakInputListener casts it to BreakDialogResultHandler.
 */
public interface BreakHost {
    // No explicit methods; the host is referenced directly
}
