/*
 * Checks a purchase by decoding the base64 X.509 key into an RSA public key and verifying the
 * base64 signature over the JSON's bytes with SHA1withRSA. A bad key and a bad signature are
 * reported differently: the first throws, the second returns false.
 */
package com.zenlavex.library;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature that Google Play puts on a purchase's JSON against the app's public key.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False when an input is empty or the signature doesn't match. A key that is not a base64
     * X.509 RSA key throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is also true for null, so null inputs return false instead of
        // throwing.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Turning key errors into IOException lets the caller tell a misconfigured key from a
            // purchase that fails verification.
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            // A signature that is not valid base64 throws IllegalArgumentException, which the
            // catch below turns into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
