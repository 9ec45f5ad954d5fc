/*
 * Produces and checks message signatures by hashing the UTF-8 bytes of a message with SHA-1 and
 * running that digest through an RSA cipher. generateSignature encrypts the digest with a private
 * key. verifySignature decrypts a signature with the public key and compares the result byte by
 * byte with a freshly computed digest. Both methods share digestSha1. verifySignature treats
 * block-size and padding failures as a mismatch and returns false; every other failure in either
 * method is rethrown wrapped in NdWrappedRuntimeException.
 */
package com.quarilix.util.java;

import com.quarilix.util.NdSignatureGenerator;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * A signature generator which uses standard java cipher functions.
 */

public class NdJavaSignatureGenerator implements NdSignatureGenerator {
    /**
     * Transformation name passed to Cipher.getInstance; since it gives no mode or padding, the
     * provider's defaults for RSA are used by both signing and verifying.
     */
    private static final String ALGORITHM_RSA = "RSA";

    public byte[] generateSignature (String message, Object privateKey) {
        byte[] fingerprint = digestSha1(message);

        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_RSA);
            // The key must be an RSAPrivateKey; any other object fails the cast with a
            // ClassCastException, which the catch below wraps like any other failure.
            cipher.init(Cipher.ENCRYPT_MODE, (RSAPrivateKey)privateKey);
            return cipher.doFinal(fingerprint);
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    public boolean verifySignature (String message, byte[] signature, Object publicKey) {
        byte[] fingerprint = digestSha1(message);
        byte[] decipheredFingerprint;
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM_RSA);
            cipher.init(Cipher.DECRYPT_MODE, (RSAPublicKey)publicKey);
            decipheredFingerprint = cipher.doFinal(signature);
        } catch (IllegalBlockSizeException e) {
            // A signature of the wrong length, or one not produced with the matching private key,
            // fails here and so counts as a mismatch rather than an error.
            return false;
        } catch (BadPaddingException e) {
            return false;
        }
        catch (Exception e) {
            // This also catches the ClassCastException raised when publicKey is not an
            // RSAPublicKey.
            throw new NdWrappedRuntimeException(e);
        }

        // Compare - signatures don't match if any byte is different.
        if (fingerprint.length != decipheredFingerprint.length) {
            // A SHA-1 digest is 20 bytes, so a deciphered value of any other length can never
            // match.
            return false;
        }
        
        for (int i=0; i<fingerprint.length; i++) {
            if (fingerprint[i] != decipheredFingerprint[i]) {
                return false;
            }
        }

        return true;
    }

    private byte[] digestSha1(String message) {
        byte[] plainText;
        try {
            // UTF8 is the Java alias for UTF-8, so signer and verifier turn the same string into
            // the same bytes whatever the platform default charset is.
            plainText = message.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new NdWrappedRuntimeException(e);
        }

        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new NdWrappedRuntimeException(e);
        }

        return messageDigest.digest(plainText);
    }
}
