/*
 * Appends log text to a file opened in append mode, first writing a localized start line with the
 * current date, and flushes after every write. I/O errors are printed rather than thrown; if the
 * file cannot be opened the writer stays null, and later writes and close do nothing. The
 * (boolean) and (String, boolean) constructors match the signatures NdLogger looks up by
 * reflection.
 */
package com.quarilix.system;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class NdFileLog implements NdLog
{
    private boolean silent;
    private FileWriter writer;

    public NdFileLog(String fileName)
    {
        this(fileName, false);
    }

    public NdFileLog(boolean silent)
    {
        this("blaze_innovator.log", silent);
    }

    public NdFileLog(String fileName, boolean silent)
    {
        this.silent = silent;
        try
        {
            writer = new FileWriter(fileName, true);
            writer.write(NdStrings.get("LogStartedAt") + new Date() + "\n");
            writer.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setSilent(boolean silent)
    {
        if (silent == this.silent)
            return;

        this.silent = silent;
    }

    @Override
    public void write(String message)
    {
        // While silent, messages are dropped, not buffered; turning silence off later does not
        // recover them.
        if (silent)
            return;

        if (writer != null)
        {
            try
            {
                writer.write(message);
                writer.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeln(String message)
    {
        if (silent)
            return;

        write(message + "\n");
    }

    @Override
    public void close()
    {
        if (writer == null)
            return;
        try
        {
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
