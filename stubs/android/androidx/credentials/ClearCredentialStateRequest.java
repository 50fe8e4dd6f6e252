package androidx.credentials;

/**
 * Stand-in for Credential Manager's request to forget the signed-in account.
 */
public final class ClearCredentialStateRequest {
}
