/*
 * Round-trips text through AES and triple-DES ciphers built by CipherUtil.newCipher, and checks
 * that the factory's default cipher decrypts the AES output. AES ciphertext has a part before a
 * colon separator, and it differs on every call for the same text and password. Cutting off
 * everything up to the colon makes decrypt fail with a message about the missing separator.
 */
package com.quarilix.util.crypto.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.crypto.CipherUtil;
import com.quarilix.util.crypto.NdEncryptionCipher;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

import org.junit.jupiter.api.Test;

class NdJavaEncryptionCipherFactoryTest {

    @Test
    void aesTextRoundTripsAndCipherTextWithoutSeparatorIsRefused() throws Exception {
        NdEncryptionCipher cipher = CipherUtil.newCipher(NdEncryptionCipher.AES_CIPHER_NAME,
            NdEncryptionCipher.AES_KEYSPEC_FACTORY, null);
        String enc = cipher.encrypt("secret text ü", "pw");
        assertTrue(enc.indexOf(':') > 0, enc);
        assertNotEquals(enc, cipher.encrypt("secret text ü", "pw")); // a fresh IV each time
        assertEquals("secret text ü", cipher.decrypt(enc, "pw"));
        assertEquals("secret text ü", new NdEncryptionCipherFactory().createCipher().decrypt(enc, "pw"));

        NdEncryptionCipherException e = assertThrows(NdEncryptionCipherException.class,
            () -> cipher.decrypt(enc.substring(enc.indexOf(':') + 1), "pw"));
        assertTrue(e.getMessage().contains("separator is missing"), e.getMessage());
        // A cipher name with a null key-spec factory is refused as soon as the cipher is created.
        assertThrows(NdEncryptionCipherException.class, () -> CipherUtil.newCipher("AES", null, null));
    }

    @Test
    void tripleDesTextRoundTrips() throws Exception {
        NdEncryptionCipher cipher = CipherUtil.newCipher(NdEncryptionCipher.TRIPLE_DES_CIPHER_NAME,
            NdEncryptionCipher.TRIPLE_DES_KEYSPEC_FACTORY, null);
        assertEquals("abc", cipher.decrypt(cipher.encrypt("abc", "pw"), "pw"));
    }
}
