/*
 * One named file used during code generation. It offers byte streams and charset-based character
 * streams for both reading and writing, and a close method to release resources.
 */
package com.quarilix.codegen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface NdFileObject {

    public String getName();


    public InputStream openInputStream() throws IOException;


    public OutputStream openOutputStream() throws IOException;


    public Reader openReader(String charset) throws IOException;


    public Writer openWriter(String charset) throws IOException;

    public void close() throws IOException;
}
