package androidx.credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Stand-in for Android's Credential Manager with Google's sign-in behind it: there is no Google
 * account here, so every request signs in this device's one local account (made on first use and
 * kept in the app's preferences), as if the user picked it, and
 * answers its Google ID-token credential with a new token; clearing the state always succeeds.
 * Answers come through the executor given.
 */
public final class CredentialManager {

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Ignores the request and cancellation and never calls onError; Credential Manager can
        // fail or be cancelled.
        SharedPreferences prefs = context.getSharedPreferences("google_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("account")) {
            prefs.edit().putString("account", "player-" + UUID.randomUUID() + "@example.com").apply();
        }
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential(prefs.getString("account", ""), UUID.randomUUID().toString());
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
