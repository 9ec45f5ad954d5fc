package com.quarilix.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Constructor takes an underlying OutputStream.
 * <p/>
 * When an exception is detected on the stream, we parse the stack trace and determine if it starts in a specific
 * way - or which is followed by frames beginning in a specific way.
 * <p/>
 * If this occurs, we hold the lines until we accumulate all of the stack trace.  If the stack trace doesn't start in a
 * known way, we release the lines to the underlying stream.  Otherwise we dump the stack trace, thereby avoiding the
 * known problems with the known causes of the exception.
 */

public class FilteringPrintStream extends PrintStream {

    /**
     * Filtering depends on each write call holding a single line or a single separator, as
     * PrintStream.println produces.
     */
    public FilteringPrintStream(OutputStream stream) {

        super(stream);
    }

    @Override
    public void write(byte buf[], int off, int len) {
        // Decoded with the platform charset, matching getBytes() in flushPending.
        String s = new String(buf, off, len);

        if (suppressing) {
            // have recognized immediate cause - drain lines until
            // an empty line is encountered
            if (s.equals(lineSeparator)) {
                if (!lastWasNewline) {
                    lastWasNewline = true;
                    return;
                } else {
                    // empty line signifies end of throwable
                    resetState();
                }

            } else if (s.startsWith("\tat ")) {
                lastWasNewline = false;
                return;

            } else {
                // unrecognized - release
                resetState();
            }
        }
        if (inException) {
            // Separators are held with the trace until a frame decides whether to show or hide it.
            if (s.equals(lineSeparator)) {
                // still processing throwable - add to list
                pendingLines.addElement(s);

            } else {
                // lines are matched against ignoredPrefixes.
                if (ignoredPrefixes != null) {
                    // already have filters; match the line against them
                    boolean release = true;
                    for (int idx = 0; idx < ignoredPrefixes.length; idx++) {
                        if (s.startsWith(ignoredPrefixes[idx])) {
                            release = false;
                            // The first matching frame hides the whole trace, including lines
                            // already held.
                            suppressPending();
                            break;
                        }
                    }
                    if (release) {
                        flushPending(buf, off, len);
                    }
                } else {
                    // Only the class name before any colon is used to look up the frames to hide.
                    int colonIdx = s.indexOf(':');
                    String colonStripped = ((colonIdx >= 0) ? s.substring(0, colonIdx) : s);
                    ignoredPrefixes = ExceptionTraceMatcher.framesFor(colonStripped);

                    if (ignoredPrefixes != null) {
                        pendingLines.addElement(s);

                    } else {
                        flushPending(buf, off, len);
                    }
                }
            }
        } else if (s.startsWith("Exception occurred during event dispatching:")) {
            // looking for appropriate exception stack trace
            inException = true;
            pendingLines.addElement(s);

        } else if (s.startsWith("java.lang.ArithmeticException")) {
            // A trace printed directly, without the dispatch header. When no frames are registered
            // the line is written straight through.
            ignoredPrefixes = ExceptionTraceMatcher.framesFor("java.lang.ArithmeticException");
            if (ignoredPrefixes != null) {
                inException = true;
                pendingLines.addElement(s);

            } else {
                super.write(buf, off, len);
            }
        } else if (s.startsWith("Exception \"java.lang.ClassNotFoundException: com.intellij")
                && (s.indexOf("DataFlavor") != -1)) {
            // swallow this message
        } else {
            super.write(buf, off, len);
        }
    }

    private void resetState() {
        // Clears all tracking so the next line is handled as ordinary output.
        inException = false;
        ignoredPrefixes = null;
        suppressing = false;
        lastWasNewline = false;
    }

    private final String lineSeparator = NdSystemProperties.getLineSeparator();

    /*
     * Lines held back while an exception trace is being examined.
     */

    private Vector pendingLines = new Vector();

    /*
     * An exception trace is being examined.
     */
    private boolean inException;

    /*
     * Prefixes of exception frames that should be hidden
     */
    private String[] ignoredPrefixes;

    /*
     * Draining accumulated lines because of exception whose frames
     * match
     */
    private boolean suppressing;

    /*
     * Last significant line was blank
     */
    private boolean lastWasNewline;


    /*
     * Discard pending output and drain all input to discard until
     * empty line.
     */
    private void suppressPending() {
        suppressing = true;
        pendingLines.removeAllElements();
    }

    private void flushPending(byte buf[], int off, int len) {
        // Resets before writing so that the held lines and the current line go straight to the
        // stream.
        resetState();

        int lineCount = pendingLines.size();

        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                // Re-encodes with the platform charset; bytes that were not valid in it will not
                // come out unchanged.
                byte bytes[] = ((String) pendingLines.elementAt(i)).getBytes();

                super.write(bytes, 0, bytes.length);
            }
            pendingLines.removeAllElements();
        }
        super.write(buf, off, len);
    }
}
