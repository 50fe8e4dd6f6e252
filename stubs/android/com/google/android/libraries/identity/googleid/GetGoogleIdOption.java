package com.google.android.libraries.identity.googleid;

/**
 * Stand-in for Google's sign-in option of Credential Manager: sign in with Google for the game
 * server's client id.
 */
public final class GetGoogleIdOption {

    public static final class Builder {

        /**
         * Ignored here; the library keeps the id.
         */
        public Builder setServerClientId(String serverClientId) {
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption();
        }
    }
}
