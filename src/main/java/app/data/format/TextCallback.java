package app.data.format;

/**
 * Marker only; listeners cast it to TextEntryHandler.
 */
public interface TextCallback {
    // No explicit methods; the callback is referenced directly
}
