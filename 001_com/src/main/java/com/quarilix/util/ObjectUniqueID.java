package com.quarilix.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A 160-bit identifier that is unique across objects, processes and hosts: the SHA-1 digest of
 * the time, a counter, the object's identity hash and random bytes.
 */
public class ObjectUniqueID implements Serializable
{
    static final long serialVersionUID = 1L;

    /** The prefix of names made by next when the caller has none of its own. */
    public static final String DEFAULT = "ID";

    private static final SecureRandom random = new SecureRandom();
    /**
     * Incremented only under the class lock in newValue, so concurrent calls get distinct counts.
     */
    private static long counter;

    private final BigInteger value;
    /**
     * Transient, so a deserialized id has no object, and next then hashes the identity hash of
     * null, which is 0.
     */
    private transient Object object;

    public ObjectUniqueID(Object object)
    {
        this.object = object;
        this.value = newValue(object);
    }

    private ObjectUniqueID(BigInteger value)
    {
        this.value = value;
    }

    /** Returns the identifier written in the given radix by formatRadix. */
    public static ObjectUniqueID fromEncoded(String encoded, int radix)
    {
        // Reads text that formatRadix wrote with the same radix. Other text throws
        // NumberFormatException.
        return new ObjectUniqueID(new BigInteger(encoded, radix));
    }

    private static BigInteger newValue(Object object)
    {
        long count;
        synchronized (ObjectUniqueID.class)
        {
            count = ++counter;
        }
        byte[] seed = new byte[20];
        random.nextBytes(seed);
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(BigInteger.valueOf(System.currentTimeMillis()).toByteArray());
            digest.update(BigInteger.valueOf(System.nanoTime()).toByteArray());
            digest.update(BigInteger.valueOf(count).toByteArray());
            digest.update(BigInteger.valueOf(System.identityHashCode(object)).toByteArray());
            digest.update(seed);
            // Signum 1 keeps the 20-byte digest non-negative, so it prints with no minus sign.
            return new BigInteger(1, digest.digest());
        }
        catch (NoSuchAlgorithmException ex)
        {
            // Without SHA-1, the 20 random bytes alone form the value.
            return new BigInteger(1, seed);
        }
    }

    /** Returns this identifier in the given radix (2 to 36). */
    public String formatRadix(int radix)
    {
        return value.toString(radix).toUpperCase();
    }

    /** Returns this identifier in the given radix (2 to 36). */
    public String generate(int radix)
    {
        return formatRadix(radix);
    }

    /** Returns a new unique name: the prefix followed by a fresh identifier in radix 36. */
    public String next(String prefix)
    {
        // Each call makes a fresh value. This identifier's own value is not used.
        return prefix + newValue(object).toString(Character.MAX_RADIX).toUpperCase();
    }

    /** Returns length random characters from 0-9 and A-Z. */
    public String randomString(int length)
    {
        StringBuffer text = new StringBuffer(length);
        for (int i = 0; i < length; i++)
        {
            // Character.forDigit gives lower-case letters, hence the upper-casing; 35 becomes 'Z'.
            text.append(Character.toUpperCase(Character.forDigit(random.nextInt(36), 36)));
        }
        return text.toString();
    }

    public boolean equals(Object other)
    {
        return other instanceof ObjectUniqueID && value.equals(((ObjectUniqueID)other).value);
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    public String toString()
    {
        return formatRadix(Character.MAX_RADIX);
    }
}
