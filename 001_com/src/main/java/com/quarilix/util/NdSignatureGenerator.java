package com.quarilix.util;

/**
 * Signs a message with a private key and checks a signature with the public key.
 */
public interface NdSignatureGenerator
{
    public byte[] generateSignature(String message, Object privateKey);

    /**
     * True only when the signature matches the message under the public key.
     */
    public boolean verifySignature(String message, byte[] signature, Object publicKey);
}
