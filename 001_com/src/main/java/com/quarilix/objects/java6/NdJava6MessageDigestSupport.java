/*
 * Computes a lowercase hexadecimal SHA-1 hash of a file's contents by streaming the file through a
 * MessageDigest in 8192-byte chunks.
 */
package com.quarilix.objects.java6;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdMessageDigestSupport;
import com.quarilix.util.NdWrappedIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class NdJava6MessageDigestSupport
	implements NdMessageDigestSupport {

	@Override
	public String getSHA1Hash (final File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance ("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// A missing SHA-1 provider is rethrown wrapped in NdWrappedIOException.
			throw new NdWrappedIOException (e);
		}

		final FileInputStream fileIn = new FileInputStream (file);
		try {
			final byte[] buffer = new byte [8192];
			int len = fileIn.read (buffer);
			// read returns -1 only at end of file, so an empty file hashes no bytes.
			while (len != -1) {
				digest.update (buffer, 0, len);
				len = fileIn.read (buffer);
			}

			// HexBinaryAdapter emits uppercase hex, so bytes 0xAB 0x01 become "AB01" and then
			// "ab01".
			return (new HexBinaryAdapter ().marshal (digest.digest ())).toLowerCase ();

		} finally {
			NdIOUtil.closeSafely (fileIn);
		}
	}
}
