/*
 * Prints log records as plain text to a PrintStream. That stream is System.err unless
 * setStdOut(true) or setStream picks another. Records whose level is rejected by the handler's own
 * level are dropped.
 */
package com.quarilix.util.logging;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.IOException;
import java.io.PrintStream;

public class NdPrintLogHandler implements NdLogHandler {
  private String id;
  private NdLogLevel level;
  private PrintStream stream;

  private boolean stdOut;

  public NdPrintLogHandler(NdLogLevel level) {
    this(level, null);
  }

  public NdPrintLogHandler(NdLogLevel level, String id) {
    this.id = id;
    this.level = level;
    this.stream = System.err;
  }

  @Override
  public String getId() {
    return id;
  }
  
  /**
   * Only true switches the stream, to System.out; false records the flag but keeps whatever stream
   * is current.
   */
  public void setStdOut(boolean stdOut) {
    this.stdOut = stdOut;
    if (this.stdOut) {
      stream = System.out;
    }
  }
  
  public boolean getStdOut() {
    return stdOut;
  }

  @Override
  public void log(NdLogRecord record) {
    print(record);
  }

  @Override
  public NdLogLevel getLevel() {
    return level;
  }

  @Override
  public void setLevel(NdLogLevel level) {
    this.level = level;
  }

  /**
   * Prints the message on one line, then any user data on the next line: a Throwable as its stack
   * trace, anything else by toString.
   */
  private void print(NdLogRecord record) {
    if(!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
      return;
    stream.println(record.getMessage());
    if (record.getUserData() != null) {
      Object userData = record.getUserData();
      if (userData instanceof Throwable) {
        stream.println(
            NdWrappedExceptionSupport.getStackTrace((Throwable) userData));
      } else {
        stream.println(userData.toString());
      }
    }
  }

  /**
   * Does not close the stream, so System.err or System.out stays open.
   */
  @Override
  public void close() throws IOException {
  }

  public void setStream(PrintStream stream) {
    this.stream = stream;
  }
}
