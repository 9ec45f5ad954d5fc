/*
 * Turns a byte array or a list of strings into a password-bound blob and back. The blob is the
 * SHA-1 digest of the password's two-byte-per-char form. After the digest comes raw deflate
 * output, XORed byte by byte with those same password bytes, cycling. `decrypt` checks the digest
 * prefix, undoes the XOR and inflates. The string methods pack each char as two bytes, high byte
 * first, and separate strings with newlines. Error texts come from `NdStrings`, and two of them
 * are cached in static fields when the class loads.
 */
package com.quarilix.util;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateCodec implements CryptoService
  {
  private static String oddLengthMessage =
    NdStrings.getString("DecryptedBufferContainsOddNumberOf");
  private static String inflateErrorMessage =
    NdStrings.getString("ErrorInflatingInput");

  public byte [] encrypt(byte [] cleartext, String password)
    throws NoSuchAlgorithmException, CodecException
    {
    // The same password bytes serve twice: as digest input and as the repeating XOR key.
    byte [] pwbits = toUtf16Bytes(password);
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    byte [] hash = digest.digest(pwbits);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The 20-byte digest goes first so that `decrypt` can reject a wrong password before it
    // inflates anything.
    bos.write(hash, 0, hash.length);

    // `nowrap=true` produces raw deflate data with no zlib header or checksum. `decrypt` must use
    // `new Inflater(true)` to read it back.
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);

    deflater.setInput(cleartext, 0, cleartext.length);
    deflater.finish();
    byte [] deflated = new byte [4096];
    boolean completed = false;
    int pos = 0;
    while (!completed)
      {
      // Each call appends from `pos`. A call that produces nothing before `finished()` is treated
      // as failure, which also keeps the loop from spinning.
      int compressed = deflater.deflate(deflated, pos, deflated.length - pos);
      if (compressed == 0)
        throw new CodecException(NdStrings.getString("ErrorDeflatingInput"));
      pos += compressed;
      if (deflater.finished())
        completed = true;
      else if (pos == deflated.length)
        {
        // The buffer grows in 4096-byte steps whenever it is full, for example from 4096 to 8192.
        byte [] newbuf = new byte [pos+4096];
        System.arraycopy(deflated, 0, newbuf, 0, pos); 
        deflated = newbuf;
        }
      }

    int pwpos = 0;
    // The key index wraps around. For password "ab", `pwbits` is `{0x00,0x61,0x00,0x62}`, so
    // deflated byte 4 is XORed with `pwbits[0]` again.
    for (int i=0; i<pos; i++)
      {
      bos.write((deflated[i]&0xff)^(pwbits[pwpos]&0xff));
      if (++pwpos == pwbits.length)
        pwpos = 0;
      }

    return bos.toByteArray(); 
    }

  public byte [] encryptStrings(String[] data, String password)
    throws NoSuchAlgorithmException, CodecException
    {
    StringBuffer buffer = new StringBuffer();
    for (int i=0; i<data.length; i++)
      {
      buffer.append(data[i]);
      // Every string, including the last, is followed by a newline. A string that itself contains
      // a newline comes back from `decryptStrings` as two strings.
      buffer.append('\n');
      }
    char [] unicode = buffer.toString().toCharArray();
    byte [] bytes = new byte[unicode.length*2];
    for (int i=0; i<unicode.length; i++)
      {
      // High byte first, the same layout `toUtf16Bytes` gives the password.
      bytes[2*i] = (byte)((unicode[i]>>8)&0xff);
      bytes[2*i+1] = (byte)(unicode[i]&0xff);
      }
    return encrypt(bytes, password);
    }

  public byte [] decrypt(byte [] ciphertext, String password)
    throws NoSuchAlgorithmException, CodecException
    {
    byte [] pwbits = toUtf16Bytes(password);
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    byte [] hash = digest.digest(pwbits);

    // Only the first 20 digest bytes are compared. Ciphertext shorter than that fails with an
    // index exception rather than `CodecException`.
    for (int i=0; i<hash.length; i++)
      {
      if (ciphertext[i]!=hash[i])
        throw new CodecException(NdStrings.getString("InvalidPassword"));
      }

    byte [] deciphered = new byte[ciphertext.length - hash.length];
    // The key index restarts at 0 on the first byte after the digest, lining up with where
    // `encrypt` started.
    int pwpos = 0;
    int hashlen = hash.length;
    for (int i=0; i<deciphered.length; i++)
      {
      deciphered[i] = (byte)((ciphertext[i+hashlen]&0xff)^(pwbits[pwpos]&0xff));
      if (++pwpos == pwbits.length)
        pwpos = 0;
      }

    Inflater inflater = new Inflater(true);
    inflater.setInput(deciphered, 0, deciphered.length);
    byte [] output = new byte[4096];
    boolean inflated = false;
    int pos = 0;
    while (!inflated)
      {
      int decompressed = 0;
      try
        {
        decompressed = inflater.inflate(output, pos, output.length - pos);
        }
      catch (DataFormatException ex)
        {
        throw new CodecException(inflateErrorMessage + "\n" + ex.getMessage());
        }
      // Zero progress before `finished()` means the data is truncated or does not decode as
      // deflate, so it is reported as an inflate error.
      if (decompressed == 0)
        throw new CodecException(inflateErrorMessage);
      pos += decompressed;
      if (inflater.finished())
        inflated = true;
      else if (pos == output.length)
        {
        byte [] newbuf = new byte [pos+4096];
        System.arraycopy(output, 0, newbuf, 0, pos);
        output = newbuf;
        }
      }

    // Trims the growable buffer to the exact inflated length.
    byte [] result = new byte[pos];
    System.arraycopy(output, 0, result, 0, pos);
    return result;
    }

  public String [] decryptStrings(byte [] ciphertext, String password)
    throws NoSuchAlgorithmException, CodecException
    {
    byte [] bytes = decrypt(ciphertext, password);
    // An odd byte count cannot be split into two-byte chars.
    if (bytes.length%2!=0)
      throw new CodecException(oddLengthMessage);
    char [] unicode = new char[bytes.length/2];
    Vector v = new Vector();
    int charpos = 0;
    for (int i=0; i<bytes.length; i+=2)
      {
      // Masking with `0xff00` removes the sign extension of `bytes[i]<<8`. For example, bytes
      // `0x00`,`0x41` give 'A'.
      unicode[charpos] = (char)(((bytes[i]<<8)&0xff00)|(bytes[i+1]&0xff));
      if (unicode[charpos]=='\n')
        {
        // `new String` copies chars `0..charpos-1` before `charpos` resets and the buffer is
        // overwritten by the next string.
        v.addElement(new String(unicode, 0, charpos));
        charpos = 0;
        }
      else
        ++charpos;
      }
    // Text after the last newline is still returned. `["a",""]` encodes as "a\n\n" and decodes
    // back to both entries, because empty strings between newlines are kept.
    if (charpos!=0)
      v.addElement(new String(unicode, 0, charpos));
    String [] data = new String[v.size()];
    v.copyInto(data);
    return data;
    }

  public String decryptToString(byte [] ciphertext, String password)
    throws NoSuchAlgorithmException, CodecException
    {
    byte [] bytes = decrypt(ciphertext, password);
    if (bytes.length%2!=0)
      throw new CodecException(oddLengthMessage);
    char [] unicode = new char[bytes.length/2];
    for (int i=0; i<bytes.length; i+=2)
      {
      // No splitting happens here, so newline separators from `encryptStrings` remain in the
      // returned string.
      unicode[i/2] = (char)(((bytes[i]<<8)&0xff00)|(bytes[i+1]&0xff));
      }
    return new String(unicode);
    }

  /**
   * Writes each char's 16-bit code unit high byte first, with no byte-order mark and no charset
   * lookup. "ab" becomes `00 61 00 62`.
   */
  private byte [] toUtf16Bytes(String s)
    throws NoSuchAlgorithmException
    {
    char [] unicode = s.toCharArray();
    byte [] bytes = new byte[unicode.length*2];
    for (int i=0; i<unicode.length; i++)
      {
      bytes[2*i] = (byte)((unicode[i])>>8&0xff);
      bytes[2*i+1] = (byte)(unicode[i]&0xff);
      }
    return bytes;
    }
  }
