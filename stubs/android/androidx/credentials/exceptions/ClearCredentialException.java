package androidx.credentials.exceptions;

/**
 * Stand-in for Credential Manager's error in clearing the state; the stand-in never fails.
 */
public class ClearCredentialException extends Exception {
}
