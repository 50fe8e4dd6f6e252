package androidx.credentials.exceptions;

/**
 * Stand-in for Credential Manager's sign-in error; the stand-in never fails.
 */
public class GetCredentialException extends Exception {
}
