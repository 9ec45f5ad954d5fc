package com.quarilix.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapter interface for processes.
 *
 */

public interface ProcessFacade {

    /**
     * waits for the process.
     */
    int waitFor()
            throws InterruptedException;


    /**
     * waits for the process with a timeout.
     */
    int waitForTimeout(int milliseconds)
            throws InterruptedException;


    /**
     * stdin
     *
     */
    OutputStream getOutputStream();

    /**
     * stdout
     *
     */
    InputStream getInputStream();

    /**
     * stderr
     *
     */
    InputStream getErrorStream();

    /**
     * Ends the process; the wait methods return its exit code.
     */
    void destroy();

}
