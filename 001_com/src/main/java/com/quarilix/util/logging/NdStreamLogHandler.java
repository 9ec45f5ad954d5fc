/*
 * Formats log records with a MessageFormat and writes them through an OutputStreamWriter wrapped
 * around a stream supplied by the caller. setOutputStream has to come before log, since the writer
 * exists only from then on. setEncoding may come before or after it. Writes are not flushed per
 * record: output reaches the stream on flush, on close, or when a new stream replaces the old one.
 */
package com.quarilix.util.logging;

import com.quarilix.dynobj.NdDynObjFactoryInstance;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;

public class NdStreamLogHandler implements NdLogHandler, NdDynObjFactoryInstance {
  public static final String EOL = NdSystemProperties.getLineSeparator();
  /**
   * Arguments 4 and 7 are 0/1 flags: a logger name adds "[name]", and user data adds a newline and
   * the data. For sequence 5, thread main, no name and no data, the output is "5-<time> [main]
   * [<level>]  - msg ".
   */
  private static String DEFAULT_FORMAT = "{0,number,integer}-{1,time,long} " //$NON-NLS-1$
      + "[{2}] " + "[{3}] " + //$NON-NLS-1$ //$NON-NLS-2$
      "{4,choice,0#|1#[{5}]} - {6} " + //$NON-NLS-1$
      "{7,choice,0#|0<\n{8}}"; //$NON-NLS-1$
  
  private String id;
  private NdLogLevel level;
  private MessageFormat messageFormat;
  private String encoding;
  private OutputStream outputStream;
  private OutputStreamWriter writer;

  public NdStreamLogHandler(NdLogLevel level) {
    this(level, null);
  }

  public NdStreamLogHandler(NdLogLevel level, String id) {
    this.id = id;
    this.level = level;
    messageFormat = new MessageFormat(DEFAULT_FORMAT);
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  @Override
  public String getId() {
    return id;
  }
  
  public void setFormat(String format) {
    messageFormat = new MessageFormat(format);
  }
  
  public String getFormat() {
    return messageFormat.toPattern();
  }


  /**
   * First flushes and closes the previous writer, which also closes its stream, then wraps the new
   * one. An unknown encoding surfaces as IllegalArgumentException.
   */
  public void setOutputStream(OutputStream outputStream) throws IOException {
    flushAndClose();
    this.outputStream = outputStream;
    String encoding = getEncoding();
    if(encoding == null) {
      writer = new OutputStreamWriter(this.outputStream);
    } else {
      try {
        writer = new OutputStreamWriter(this.outputStream, encoding);
      } catch (UnsupportedEncodingException ex) {
        throw new IllegalArgumentException(NdStrings.format(
            "UnsupportedEncoding", encoding));
      }
    }
  }
  
  /**
   * With no stream yet, only the name is stored for the next setOutputStream. Otherwise pending
   * output is flushed and a new writer wraps the same stream.
   */
  public void setEncoding(String encoding) throws UnsupportedEncodingException,
      IOException {
    this.encoding = encoding;
    if(outputStream == null)
      return;
    flush();
    if(this.encoding == null) {
      writer = new OutputStreamWriter(outputStream);
    } else {
      writer = new OutputStreamWriter(outputStream, this.encoding);
    }
  }
  
  public String getEncoding() {
    return encoding;
  }

  @Override
  public void log(NdLogRecord record) {
    if(!NdNamedLogger.isLogLevelEnabled(level, record.getLevel()))
      return;
    StringBuffer buf = new StringBuffer(format(record));
    buf.append(EOL);

    // log declares no checked exceptions, so an IOException is rethrown wrapped.
    try {
      writer.write(buf.toString());
    } catch (IOException ex) {
      throw new NdWrappedRuntimeException(ex);
    }
  }

  @Override
  public NdLogLevel getLevel() {
    return level;
  }

  @Override
  public void setLevel(NdLogLevel level) {
    this.level = level;
  }

  @Override
  public synchronized void close() throws IOException {
    flushAndClose();
  }

  @Override
  public void finishInitialization() {
  }

  protected synchronized void flush() {
    if (writer != null) {
      try {
        writer.flush();
      } catch (IOException ex) {
        // NOTE: do nothing
      }
    }
  }

  protected synchronized void flushAndClose() throws IOException {
    if (writer != null) {
      try {
        writer.flush();
        writer.close();
      } finally {
        writer = null;
        outputStream = null;
      }
    }
  }
  
  protected String format(NdLogRecord record) {
    String name = record.getLoggerName();
    String data = null;
    if (record.getUserData() != null) {
      Object userData = record.getUserData();
      if (userData instanceof Throwable) {
        data = NdWrappedExceptionSupport.getStackTrace((Throwable) userData);
      } else {
        data = userData.toString();
      }
    }

    // The indices match the format. Entries 4 and 7 are 0/1 flags that tell the choice patterns
    // whether the logger name (5) and the data text (8) are present.
    Object[] arguments = new Object[] {
        new Long(record.getSequenceNumber()),
        new Date(record.getMillis()),
        Thread.currentThread().getName(),
        record.getLevel().getLocalizedName(),
        name == null ? new Integer(0) : new Integer(1),
        name,
        record.getMessage(),
        data == null ? new Integer(0) : new Integer(1),
        data
    };

    return messageFormat.format(arguments);
  }
}
