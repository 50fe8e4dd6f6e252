package androidx.credentials;

import android.os.Bundle;

/**
 * Stand-in for Credential Manager's credential: its data.
 */
public abstract class Credential {

    private final Bundle data;

    protected Credential(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
