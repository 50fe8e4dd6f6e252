/*
 * Keeps the account id and ID token in the credential's bundle; createFrom with a missing key
 * gives a null field here, whereas the library's createFrom throws GoogleIdTokenParsingException.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.Credential;

/**
 * Stand-in for Google's ID-token credential: the account's id and its ID token, carried in the
 * credential's data.
 */
public final class GoogleIdTokenCredential extends Credential {

    private static final String ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    private static final String ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    public GoogleIdTokenCredential(String id, String idToken) {
        super(data(id, idToken));
    }

    private static Bundle data(String id, String idToken) {
        Bundle data = new Bundle();
        data.putString(ID, id);
        data.putString(ID_TOKEN, idToken);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(ID), data.getString(ID_TOKEN));
    }

    public String getId() {
        return getData().getString(ID);
    }

    public String getIdToken() {
        return getData().getString(ID_TOKEN);
    }
}
