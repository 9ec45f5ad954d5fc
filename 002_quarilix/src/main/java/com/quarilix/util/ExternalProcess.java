package com.quarilix.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract process API.
 */
public interface ExternalProcess
{
    /**
     * Blocks on completion of this external process.
     * @exception InterruptedException Waiting for the process to
     *    complete has been interrupted.
     * @return Exit code of process.
     */
    public int waitFor() throws InterruptedException;

    /**
     * Blocks on completion of this external process.
     * @param timeout Timeout, in milliseconds.
     * @exception InterruptedException Waiting for the process to
     *    complete has been interrupted.
     * @return Completion status.
     */
    public int waitForTimeout(int timeout) throws InterruptedException;

    /**
     * Gets output stream object to standard input to process.
     * Note that not all implementations of this interface will be based on a process stream and so
     * will not provide a output stream for writing data back to the process.
     * @return Writeable stream to process's standard input.
     */
    public OutputStream getOutputStream();

    /**
     * Gets input stream object to standard output channel of process.
     * Note that not all implementations of this interface will be based on a process stream and so
     * will not provide an input stream for reading data back from the process.
     * @return Read-only stream to process's standard output.
     */
    public InputStream  getInputStream();

    /**
     * Gets input stream object to standard error channel of process.
     * Note that not all implementations of this interface will be based on a process stream and so
     * will not provide an error input stream for reading error data back from the process.
     * @return Read-only stream to process's standard error.
     */
    public InputStream  getErrorStream();


    /**
     * Forcibly destroys process.
     */
    public void destroy();
}
