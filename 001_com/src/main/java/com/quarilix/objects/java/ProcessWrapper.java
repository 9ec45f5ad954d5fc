/*
 * Wraps a java.lang.Process behind ProcessFacade and passes stream access, waiting and destroy
 * straight through. The only added logic is waitForTimeout, which waits on a private lock while
 * one helper thread blocks on the process and another interrupts that helper after the timeout;
 * the exit value then decides whether the process finished.
 */
package com.quarilix.objects.java;

import com.quarilix.util.ProcessFacade;

import java.io.InputStream;
import java.io.OutputStream;

public
class ProcessWrapper
        implements ProcessFacade {

    Process process;

    public
    ProcessWrapper(Process process) {
        this.process = process;
    }


    @Override
    public int
    waitFor()
            throws InterruptedException {
        return process.waitFor();
    }

    //
    // Starts two helper threads: one waits for the process,
    // the other interrupts the waiter once the timeout has passed.
    //
    @Override
    public int
    waitForTimeout(final int timeout)
            throws InterruptedException {
        final Object lock = new Object();
        Thread waiter = new Thread() {
            public void
            run() {
                synchronized (lock) {
                    try {
                        // Holds the lock while it blocks, so the caller cannot come back from
                        // lock.wait until the process ends or the timer interrupts this thread.
                        process.waitFor();
                    } catch (Exception e) {
                        // OK
                    } finally {
                        // Wakes the caller on lock, even when waitFor was interrupted.
                        lock.notify();
                    }
                }
            }

        };
        Thread timer = new Thread() {
            public void
            run() {
                try {
                    sleep(timeout);
                } catch (Exception e) {
                    // OK
                } finally {
                    // After timeout milliseconds this breaks the waiter out of process.waitFor,
                    // which frees the lock.
                    waiter.interrupt();
                }
            }

        };

        synchronized (lock) {
            try {
                waiter.start();
                timer.start();

                lock.wait(timeout);
            } catch (InterruptedException e) {
                throw e;
            } finally {
                // Shutdown the helper threads
                timer.interrupt();
                waiter.interrupt();
            }
        }
        try {
            // exitValue throws IllegalThreadStateException while the process is still running, and
            // the caller receives that as InterruptedException.
            return process.exitValue();
        } catch (IllegalThreadStateException e) {
            throw new InterruptedException();
        }

    }

    @Override
    public OutputStream
    getOutputStream() {
        return process.getOutputStream();
    }


    @Override
    public InputStream
    getInputStream() {
        return process.getInputStream();
    }

    @Override
    public InputStream
    getErrorStream() {
        return process.getErrorStream();
    }

    @Override
    public void
    destroy() {
        process.destroy();
    }


}
