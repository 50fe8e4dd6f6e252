package androidx.credentials;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

/**
 * Stand-in for Credential Manager's request; the stand-in answers any request alike.
 */
public final class GetCredentialRequest {

    public static final class Builder {

        /**
         * Drops the option; the real builder keeps it.
         */
        public Builder addCredentialOption(GetGoogleIdOption option) {
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest();
        }
    }
}
