package app.account;

/**
 * No user was signed in when one was needed.
 */
public class UserNotFoundException extends Exception {
}
