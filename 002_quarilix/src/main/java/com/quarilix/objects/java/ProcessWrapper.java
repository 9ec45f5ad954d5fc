/*
 * Adapts a java.lang.Process to ExternalProcess by forwarding each call, and adds a timed wait
 * built from a waiter thread, a sleeper thread and a shared lock.
 */
package com.quarilix.objects.java;

import com.quarilix.util.ExternalProcess;

import java.io.InputStream;
import java.io.OutputStream;

public class ProcessWrapper implements ExternalProcess {
  Process process;
  public ProcessWrapper (Process process) { this.process = process; }
  public int waitFor() throws InterruptedException { return process.waitFor(); }
  public int waitForTimeout(final int timeout) throws InterruptedException {
    final Object lock = new Object();
    final Thread waiter = new Thread() { public void run() {
       synchronized(lock) {
           try { process.waitFor(); } catch (Exception e) { }
           finally { lock.notify(); }
       }
    } };
    Thread sleeper = new Thread() { public void run() {
       try {
           Thread.sleep(timeout);
       } catch (Exception e) {
           return;
       } finally {
           waiter.interrupt();
       }
    } };

    // The waiter cannot notify until lock.wait releases the lock, because the lock is held while
    // the waiter starts, so the notify cannot be missed.
    synchronized (lock) {
        try {
            waiter.start(); sleeper.start();
            lock.wait(timeout);
        } catch (InterruptedException e) {
            throw e;
        } finally {
            sleeper.interrupt(); waiter.interrupt();
        }
    }

    // A still-running process makes exitValue throw, which surfaces as InterruptedException, so a
    // timeout looks like an interruption.
    try {
        return process.exitValue();
    } catch (IllegalThreadStateException e) {
        throw new InterruptedException();
    }
  }
  public OutputStream getOutputStream() { return process.getOutputStream(); }
  public InputStream getInputStream() { return process.getInputStream(); }
  public InputStream getErrorStream() { return process.getErrorStream(); }
  public void destroy() { process.destroy(); }
}
