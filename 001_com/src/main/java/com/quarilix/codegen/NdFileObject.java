/*
 * Declares a file-like object that exposes a name and length, byte streams and charset-based
 * character readers and writers, and close.
 */
package com.quarilix.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface NdFileObject
{
	String getName();
	
	long getLength();
	
	InputStream openInputStream()
		throws IOException;
	
	OutputStream openOutputStream()
		throws IOException;
	
	Reader openReader(String charset)
		throws IOException;
	
	Writer openWriter(String charset)
		throws IOException;
	
	void close()
		throws IOException;
}
