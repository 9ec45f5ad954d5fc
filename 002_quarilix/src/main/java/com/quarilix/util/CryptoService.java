package com.quarilix.util;

import java.security.NoSuchAlgorithmException;

/**
 *
 * Simple internal API to support encryption.
 *
 */
public interface CryptoService {

    /**
     * Encrypts byte array <code>content</code>
     * @param content the data to encrypt
     * @param password an encryption password
     * @return encrypted data
     * @throws NoSuchAlgorithmException
     * @throws CodecException
     */
    public byte[] encrypt(byte[] content, String password) throws NoSuchAlgorithmException, CodecException;


    /**
     * Encrypts an array of strings
     * @param strings the strings to encrypt
     * @param password an encryption password
     * @return byte[]
     * @throws NoSuchAlgorithmException
     * @throws CodecException
     */
    public byte[] encryptStrings(String[] strings, String password) throws NoSuchAlgorithmException, CodecException;


    /**
     * Decrypt byte array
     * @param encryptedContent the encrypted bytes
     * @param password the encryption password
     * @return byte[]
     * @throws NoSuchAlgorithmException
     * @throws CodecException
     */
    public byte[] decrypt(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException;


    /**
     * Decrypt array of strings
     * @param encryptedContent the encrypted strings
     * @param password
     * @return decrypted strings
     * @throws NoSuchAlgorithmException
     * @throws CodecException
     */
    public String[] decryptStrings(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException;


    /**
     * Decrypts byte array directly to a String
     * @param encryptedContent the encrypted data
     * @param password encryption key
     * @return String
     * @throws NoSuchAlgorithmException
     * @throws CodecException
     */
    public String decryptToString(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException;
}
