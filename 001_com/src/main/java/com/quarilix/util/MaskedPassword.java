package com.quarilix.util;

import com.quarilix.util.crypto.NdEncryptionCipherException;

/**
 * Holder of the masked bytes of a built-in password. The product hides that password from a
 * reader, and neither part of this source holds it, so no built-in password is available here:
 * callers must pass a password of their own.
 */
public final class MaskedPassword {

    /**
     * Not instantiable, since only the static method is used.
     */
    private MaskedPassword() {
    }

    /**
     * Always refuses: the masked password is not part of this source.
     */
    public static byte[] getMaskedBytes() throws NdEncryptionCipherException {
        // Every call throws, so callers must pass a password of their own.
        throw new NdEncryptionCipherException("The built-in password is not available; pass a password.");
    }
}
