/*
 * Encrypts and decrypts bytes, single strings and string arrays under a password. Each call to run
 * builds a fresh key and cipher from the password, salt and iteration count. encrypt puts a new
 * random salt in front of the cipher output, and decrypt reads that salt back before passing the
 * rest to run. encryptStrings and decryptStrings add a length-prefixed UTF-8 framing so that an
 * array of strings comes back exactly as written.
 */
package com.quarilix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The default CryptoService of CipherFactory: DES with a 56-bit key derived from the password
 * (PBEWithMD5AndDES). Each result starts with the random 8-byte salt it was made with.
 */
public class NdDES56Cipher implements CryptoService
{
    /**
     * decrypt takes the salt length and iteration count from these constants, not from the data,
     * so changing either one makes earlier results undecryptable.
     */
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final int SALT_LENGTH = 8;
    private static final int ITERATIONS = 1000;

    private static final SecureRandom random = new SecureRandom();

    public byte[] encrypt(byte[] content, String password) throws NoSuchAlgorithmException, CodecException
    {
        byte[] salt = new byte[SALT_LENGTH];
        // Because the salt is fresh on every call, the same content and password give different
        // bytes each time; 5 content bytes become 8 salt bytes plus one padded 8-byte DES block,
        // 16 bytes in all.
        random.nextBytes(salt);
        byte[] body = run(Cipher.ENCRYPT_MODE, content, 0, content.length, salt, password);
        byte[] result = new byte[SALT_LENGTH + body.length];
        System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
        System.arraycopy(body, 0, result, SALT_LENGTH, body.length);
        return result;
    }

    public byte[] decrypt(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException
    {
        // Input shorter than the salt cannot hold one and is reported as corrupted rather than
        // failing inside arraycopy.
        if (encryptedContent.length < SALT_LENGTH)
            throw new CodecException(NdStrings.getString("CorruptedEncryptedData"));
        byte[] salt = new byte[SALT_LENGTH];
        System.arraycopy(encryptedContent, 0, salt, 0, SALT_LENGTH);
        return run(Cipher.DECRYPT_MODE, encryptedContent, SALT_LENGTH, encryptedContent.length - SALT_LENGTH, salt, password);
    }

    public byte[] encryptStrings(String[] strings, String password) throws NoSuchAlgorithmException, CodecException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            // The layout is a count, then each string's UTF-8 byte length and bytes, with ints
            // big-endian; for example {"ab"} becomes 00000001 00000002 61 62. A null element
            // throws at getBytes.
            out.writeInt(strings.length);
            for (int i = 0; i < strings.length; i++)
            {
                byte[] line = strings[i].getBytes("UTF-8");
                out.writeInt(line.length);
                out.write(line);
            }
            // Closing flushes the DataOutputStream, so toByteArray sees every written byte.
            out.close();
        }
        catch (IOException ex)
        {
            throw new CodecException(ex.getMessage());
        }
        return encrypt(bytes.toByteArray(), password);
    }

    public String[] decryptStrings(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException
    {
        // If the decrypted bytes end before the counts say they should, readInt or readFully
        // throws and this is reported as corrupted data.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(decrypt(encryptedContent, password)));
        try
        {
            String[] strings = new String[in.readInt()];
            for (int i = 0; i < strings.length; i++)
            {
                byte[] line = new byte[in.readInt()];
                in.readFully(line);
                strings[i] = new String(line, "UTF-8");
            }
            return strings;
        }
        catch (IOException ex)
        {
            throw new CodecException(NdStrings.getString("CorruptedEncryptedData"));
        }
    }

    public String decryptToString(byte[] encryptedContent, String password) throws NoSuchAlgorithmException, CodecException
    {
        try
        {
            return new String(decrypt(encryptedContent, password), "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException ex)
        {
            throw new CodecException(ex.getMessage());
        }
    }

    private static byte[] run(int mode, byte[] data, int offset, int length, byte[] salt, String password)
        throws NoSuchAlgorithmException, CodecException
    {
        try
        {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, factory.generateSecret(new PBEKeySpec(password.toCharArray())),
                new PBEParameterSpec(salt, ITERATIONS));
            return cipher.doFinal(data, offset, length);
        }
        catch (NoSuchAlgorithmException ex)
        {
            // A missing algorithm is rethrown as it is, so callers can tell it apart from other
            // crypto failures, which become a CodecException carrying the cause's message.
            throw ex;
        }
        catch (GeneralSecurityException ex)
        {
            throw new CodecException(NdStrings.format1("EncryptionFailed", ex.getMessage()));
        }
    }
}
