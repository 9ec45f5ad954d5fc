/*
 * Appends log text to a file and flushes after each write, so the file stays current. The
 * constructor opens the file in append mode and writes a start line. If opening fails, the stack
 * trace is printed and the writer stays null, after which writes and close do nothing. The silent
 * flag suppresses writes without closing the file.
 */
package com.quarilix.system;

import java.io.FileWriter;

/**
 * The file log.
 */
public class NdFileLog implements NdLog {
    public NdFileLog(String logFile) {
        this(logFile, false);
    }
    public NdFileLog(boolean silent) {
        // Uses a fixed default file name, which is resolved relative to the working directory.
        this("blaze_innovator.log", silent);
    }
    public NdFileLog(String logFile, boolean silent) {
        this.silent = silent;
        try {
            // The true argument appends to an existing file instead of truncating it.
            writer = new FileWriter(logFile, true);
            writer.write(NdStrings.getString("LogStartedAt") + new java.util.Date() + "\n");
            writer.flush();
        } catch (java.io.IOException iox) {
            iox.printStackTrace();
        }
    }
    
    public void setSilent(boolean silent) {
        if (silent == this.silent)
            return;
        this.silent = silent;
    }

    public void write(String text) {
        if (silent)
            return;

        if (writer != null) {
            try {
                writer.write(text);
                writer.flush();
            } catch (java.io.IOException iox) {
                iox.printStackTrace();
            }
        }
    }
    
    public void writeln(String line) {
        if (silent)
            return;
        
        // Delegates to write after adding a newline, so the text reaches the file through the same
        // flush path.
        write(line + "\n");
    }
    
    /**
     * Closes the log file.
     */
    public void close() {
        if (writer == null)
            return;
        try {
            writer.close();
        } catch (java.io.IOException iox) {
            iox.printStackTrace();
        }
    }
    
    private boolean       silent;
    private FileWriter    writer;
}
