package app.data.format;

/**
 * Receives the text entered in an input dialog.
 */
public interface TextCallback {
    void onTextEntered(String text);
}
