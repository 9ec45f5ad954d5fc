package com.quarilix.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * NdNativeIO defines the interface that native IO implementations must support.
 */
public interface NdNativeIO {

    /**
     * Copies a file to a new location.
     * 
     * @param srcFile
     *            an existing file to copy.
     * @param destFile
     *            the new file.
     * @exception IOException
     *                if an IO error occurs during copying.
     */
    void copyFile( String srcFile, String destFile ) throws IOException;

    /**
     * Encodes a path to produce a URL.
     * 
     * @param path
     * @return a URL
     * @throws MalformedURLException
     */
    URL toEncodedURL( String path ) throws MalformedURLException;

    /**
     * Decodes a URL back to its original path.
     * 
     * @param url
     * @return return a path
     * @throws MalformedURLException
     */
    String toDecodedPath( URL url ) throws MalformedURLException;

    /**
     * Reads all of the bytes from a file.
     * 
     * @param file
     *            The file to read.
     * @return A byte array representing the file.
     * 
     * @throws IOException
     *             If there is an issue reading the file.
     */
    byte[] readAllBytes( File file ) throws IOException;

    /**
     * Writes a byte array to the specified file.
     * 
     * @param file
     *            The target file.
     * @param body
     *            The bytes, encoded as a byte array.
     * 
     * @throws IOException
     *             If there is an issue writing the file.
     */
    void writeAllBytes( File file, byte[] body ) throws IOException;

    /**
     * Reads all of the bytes from a file specifying the capacity of the byte array.
     * 
     * @param stream
     *            The file to read.
     * @param size
     *            the capacity of the array to read.
     * 
     * @return A byte array representing the file.
     * 
     * @throws IOException
     *             If there is an issue reading the file.
     * @throws EOFException
     */
    byte[] readAllBytes( FileInputStream stream, int size ) throws IOException, EOFException;

    /**
     * Writes a byte array to the file.
     * 
     * @param input
     * @param body
     * @throws IOException
     */
    void writeAllBytes( FileOutputStream input, byte[] body ) throws IOException;

    /**
     * Decodes bytes into a String for a supplied UTF-8 encoding.
     * 
     * @param bytes
     *            to decode.
     * @return A string decoded from the byte array.
     * 
     * @throws UnsupportedEncodingException
     */
    String decodeUTF8( byte[] bytes ) throws UnsupportedEncodingException;

    /**
     * Encodes a string into an array of bytes with a UTF-8 encoding.
     * 
     * @param string
     *            to encode.
     * @return A byte array encoded from the string.
     * 
     * @throws UnsupportedEncodingException
     */
    byte[] encodeUTF8( String string ) throws UnsupportedEncodingException;
}
