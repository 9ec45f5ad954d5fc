/*
 * Wraps one File and opens byte streams or character streams on it, with buffering. Each open
 * method remembers what it returned in a field, so that close can later close it without the
 * caller holding the handle.
 */
package com.quarilix.codegen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Internal class to manage file operations on files.
 */
public class NdStandardFileObject implements NdFileObject {
	
	private File file;
	
	private InputStream inputStream;
	
	private OutputStream outputStream;
	
	private Reader reader;
	
	private Writer writer;
	
	public NdStandardFileObject(File file) {
		this.file = file;
	}
	
	public String getName() {
		return file.getName();
	}
	
	/**
	 * Each call replaces the remembered stream, so close can reach only the most recent one.
	 */
	public InputStream openInputStream() throws IOException {
		return inputStream = new BufferedInputStream(new FileInputStream(file));
	}
	
	public OutputStream openOutputStream() throws IOException {
		return outputStream = new BufferedOutputStream(new FileOutputStream(file));
	}
	
	/**
	 * A null encoding uses the platform default charset of InputStreamReader.
	 */
	public Reader openReader(String encoding) throws IOException {
		InputStream is = new FileInputStream(file);
		InputStreamReader inputStreamReader;
		if (encoding != null) {
			inputStreamReader = new InputStreamReader(is, encoding);
		} else {
			inputStreamReader = new InputStreamReader(is);
		}
		return reader = new BufferedReader(inputStreamReader);
	}
	
	/**
	 * A null encoding uses the platform default charset of OutputStreamWriter.
	 */
	public Writer openWriter(String encoding) throws IOException {
		OutputStream os = new FileOutputStream(file);
		OutputStreamWriter outputStreamWriter;
		if (encoding != null) {
			outputStreamWriter = new OutputStreamWriter(os, encoding);
		} else {
			outputStreamWriter = new OutputStreamWriter(os);
		}
		return writer = new BufferedWriter(outputStreamWriter);
	}
	
	/**
	 * Closes only the first non-null handle, checked in this order: input stream, output stream,
	 * reader, writer. For example, after openInputStream and then openWriter, only the input
	 * stream is closed. The fields are not cleared afterwards.
	 */
	public void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		} else if (outputStream != null) {
			outputStream.close();
		} else if (reader != null) {
			reader.close();			
		} else if (writer != null) {
			writer.close();
		}
	}

}
