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
 * Represents a file in the local file system.
 */
public class NdStandardFileObject
    implements NdFileObject
{
    /**
     * Constructs an instance of this class for the specified file.
     */
    public NdStandardFileObject (File pFile)
    {
        file = pFile;
    }

    @Override
    public String getName ()
    {
        return file.getName ();
    }

    @Override
    public long getLength ()
    {
        return file.length ();
    }

    @Override
    public InputStream openInputStream ()
        throws IOException
    {
        // Each open replaces the saved reference, so an earlier stream of the same kind is no
        // longer tracked by close().
        inputStream = new BufferedInputStream (new FileInputStream (file));
        return inputStream;
    }

    @Override
    public OutputStream openOutputStream ()
        throws IOException
    {
        outputStream = new BufferedOutputStream (new FileOutputStream (file));
        return outputStream;
    }

    /**
     * Retrieves a Reader stream to the specified file.
     * This method returns a buffered Reader.
     * @param encoding - the encoding to use for the file data. Specify null
     * to use the default platform encoding.
     */
    @Override
    public Reader openReader (String encoding)
        throws IOException
    {
        FileInputStream stream = new FileInputStream (file);
        InputStreamReader streamReader;

        // A null encoding falls back to the platform default charset. An unsupported name throws
        // UnsupportedEncodingException.
        if (encoding != null)
            streamReader = new InputStreamReader (stream, encoding);
        else
            streamReader = new InputStreamReader (stream);
        reader = new BufferedReader (streamReader);
        return reader;
    }

    /**
     * Retrieves a Writer stream to the specified file.
     * This method returns a buffered Writer.
     * @param encoding - the encoding to use for the file data. Specify null
     * to use the default platform encoding.
     */
    @Override
    public Writer openWriter (String encoding)
        throws IOException
    {
        // FileOutputStream truncates an existing file as soon as the Writer is opened.
        FileOutputStream stream = new FileOutputStream (file);
        OutputStreamWriter streamWriter;

        if (encoding != null)
            streamWriter = new OutputStreamWriter (stream, encoding);
        else
            streamWriter = new OutputStreamWriter (stream);
        writer = new BufferedWriter (streamWriter);
        return writer;
    }

    /**
     * Closes the first open stream, checked in the order input stream,
     * output stream, Reader, Writer.
     */
    @Override
    public void close ()
        throws IOException
    {
        // At most one stream is closed, chosen in this fixed order. References are not cleared, so
        // a second call closes the same stream again.
        if (inputStream != null)
            inputStream.close ();
        else if (outputStream != null)
            outputStream.close ();
        else if (reader != null)
            reader.close ();
        else if (writer != null)
            writer.close ();
    }

    /** The file that this object represents. */
    private File file;

    /** The input stream, if one has been opened. */
    private InputStream inputStream;

    /** The output stream, if one has been opened. */
    private OutputStream outputStream;

    /** The Reader, if one has been opened. */
    private Reader reader;

    /** The Writer, if one has been opened. */
    private Writer writer;
}
