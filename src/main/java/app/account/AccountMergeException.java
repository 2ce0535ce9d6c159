package app.account;

/**
 * The Google account belongs to another user and the two accounts were not merged.
 */
public class AccountMergeException extends Exception {
}
