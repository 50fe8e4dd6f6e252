/*
 * Converts strings to Base64 text of their DES ciphertext and back. Both directions build a fresh
 * cipher from the same fixed eight-byte key through cipher(). A failure is logged through SDKLog
 * and returned as an empty string instead of being thrown, so a caller of desDecodeString cannot
 * tell a failure from text that decrypts to nothing.
 */
package com.alritra.gamesdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The SDK's DES encoding of stored data: DES/ECB/PKCS5 under the SDK's key, as Base64 text.
 */
public class AlriTraUtil {

    /**
     * DESKeySpec reads the first eight bytes of this array, so it must stay at least eight bytes
     * long or every call to cipher() throws.
     */
    private static final byte[] KEY = "AlriTra8".getBytes(StandardCharsets.UTF_8);

    public static String desEncodeString(String data) {
        try {
            // A null data throws at getBytes; like any cipher error, it lands in the catch and
            // gives "".
            byte[] encoded = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encoded, Base64.NO_WRAP);
        } catch (Exception e) {
            SDKLog.e("desEncodeString " + e);
            return "";
        }
    }

    /**
     * Gives "" for empty or undecodable text.
     */
    public static String desDecodeString(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, and ciphertext of the wrong length
            // or with bad padding throws from doFinal; both land in the catch.
            byte[] decoded = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SDKLog.e("desDecodeString " + e);
            return "";
        }
    }

    /**
     * Builds a new Cipher on each call, so no cipher state is shared between calls or threads. ECB
     * takes no IV, so the mode and the key are all that decoding needs to undo encoding.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
