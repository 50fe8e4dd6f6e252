package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Stand-in for Android's Credential Manager with Google's sign-in behind it: there is no Google
 * account here, so every request signs in one local account, as if the user picked it, and
 * answers its Google ID-token credential with a new token; clearing the state always succeeds.
 * Answers come through the executor given.
 */
public final class CredentialManager {

    /** The one local account. */
    private static final String ACCOUNT = "player@example.com";

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential(ACCOUNT, UUID.randomUUID().toString());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
