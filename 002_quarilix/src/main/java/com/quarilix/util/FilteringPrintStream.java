/*
 * A `PrintStream` that drops printed stack traces of known harmless exceptions raised during event
 * dispatching, plus one specific `ClassNotFoundException` line. After the event-dispatch header
 * line, writes are held in `pending`. The next line's exception name is looked up through
 * `StackTraceFilter.knownFramesFor`. If the following non-separator line starts with one of the
 * returned frame prefixes, the buffer is discarded and later frame lines are swallowed. Otherwise
 * the buffered lines are flushed ahead of the current write. Each `write` call is treated as one
 * whole line and compared entire against the separator.
 */
package com.quarilix.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

public class FilteringPrintStream extends PrintStream
  {
  /**
   * Compared with `equals` against a whole write chunk, so a separator only counts when it arrives
   * as its own write.
   */
  private static final String lineSeparator =
    NdSystemProperties.getSystemProperty("line.separator");
  private Vector pending = new Vector();
  private boolean inEventDump;
  private String[] ignoredPrefixes;
  private boolean skippingTrace;
  private boolean sawLineBreak;

  private void resetState()
    {
    inEventDump = false;
    ignoredPrefixes = null;
    skippingTrace = false;
    sawLineBreak = false;
    }

  private void flushPending(byte[] buf, int off, int len)
    {
    // Clears all filter state, then replays the held lines in order, then writes the current chunk
    // after them.
    resetState();
    int len2 = pending.size();
    if (len2 > 0)
      {
      for (int i=0; i<len2; ++i)
        {
        byte[] byteBuf = ((String)pending.elementAt(i)).getBytes();
        super.write(byteBuf, 0, byteBuf.length);
        }
      pending.removeAllElements();
      }
    super.write(buf, off, len);
    }

  private void beginSkipping()
    {
    skippingTrace = true;
    // The held header lines are dropped and never reach the underlying stream.
    pending.removeAllElements();
    }

  public FilteringPrintStream(OutputStream out)
    {
    super(out);
    }

  public void write(byte[] buf, int off, int len)
    {
    String line = new String(buf, off, len);
    // While skipping, frame lines are swallowed and reset `sawLineBreak`. One separator is
    // swallowed and remembered. A second consecutive separator or any other text ends skipping and
    // falls through, so that chunk is handled normally.
    if (skippingTrace)
      {
      if (line.equals(lineSeparator))
        {
        if (!sawLineBreak)
          { sawLineBreak = true; return; }
        else
          { resetState(); }
        }
      else if (line.startsWith(StackTraceFilter.framePrefix))
        {
        sawLineBreak = false;
        return;
        }
      else
        resetState();
      }
    if (inEventDump)
      {
      if (line.equals(lineSeparator))
        {
        // Separators between the header and the first frame are held too, so they flush or vanish
        // along with it.
        pending.addElement(line);
        }
      else if (ignoredPrefixes != null)
        {
        // Only the first non-separator line after the exception line is tested. `inEventDump`
        // stays set after a match, but the skipping branch above handles every later chunk first
        // and resets all state when it ends.
        boolean matched = false;
        for (int i=0; i<ignoredPrefixes.length; ++i)
          {
          if (line.startsWith(ignoredPrefixes[i]))
            {
            matched = true;
            beginSkipping();
            break;
            }
          }
        if (!matched)
          flushPending(buf, off, len);
        return;
        }
      else
        {
        // For example, "java.lang.NullPointerException: x" yields
        // "java.lang.NullPointerException".
        int colon = line.indexOf(':');
        String exceptionName;
        if (colon >= 0)
          exceptionName = line.substring(0, colon);
        else
          exceptionName = line;
        // A null result means this exception is not filtered, so the held header is printed
        // straight away.
        ignoredPrefixes = StackTraceFilter.knownFramesFor(exceptionName);
        if (ignoredPrefixes != null)
          pending.addElement(line);
        else
          flushPending(buf, off, len);
        }
      }
    else if (line.startsWith("Exception occurred during event dispatching:"))
      {
      // Starts buffering instead of printing so the whole report can be suppressed later.
      inEventDump = true;
      pending.addElement(line);
      }
    else if (line.startsWith("Exception \"java.lang.ClassNotFoundException: com.intellij") &&
        line.indexOf("DataFlavor") != -1)
      {
      // This single line is dropped outright, with no buffering or follow-up state.
      return;
      }
    else
      {
      super.write(buf, off, len);
      }
    }
  }
