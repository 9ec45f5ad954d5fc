/*
 * Recognizes exceptions whose top stack frame lies in a listed runtime location for the current
 * vendor type. framesFor picks a prefix table by exception class and
 * NdSystemProperties.getJavaVendorType, and isKnownVendorBug prints the trace, finds the first
 * frame line and tests it against those prefixes.
 */
package com.quarilix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public class StackTraceFilter {

  static final String framePrefix = "\tat ";

  private static final String[] npeFrames = {
    framePrefix + "java/awt/__AwtUIBand.dispatchEventImpl",
    framePrefix + "java/awt/__AwtUIBand.processEvent",
    framePrefix + "com/ms/awt/__AwtUIBand.dispatchEventImpl",
    framePrefix + "com/ms/awt/__AwtUIBand.processEvent",
    framePrefix + "java/awt/FocusManager.focusNext",
    framePrefix + "java/awt/FocusManager.focusPrevious",
    framePrefix + "com/ms/ui/UIThumb.mouseUp",
    framePrefix + "java/awt/LightweightDispatcher.retargetMouseEvent",
    framePrefix + "java/awt/Component$NativeInLightFixer"
  };

  private static final String[] cceFrames = {
    framePrefix + "java.awt.EventQueue$EventQueueMulticaster.remove"
  };

  static String[] framesFor (String className) {

    // Vendor type 1 checks only NullPointerException and vendor type 0 only ClassCastException;
    // any other combination returns null, meaning there are no known frames.
    if (NdSystemProperties.getJavaVendorType() == 1) {
      if (className.equals("java.lang.NullPointerException")) return (npeFrames);
    }
    else if (NdSystemProperties.getJavaVendorType() == 0) {
      if (className.equals("java.lang.ClassCastException")) return (cceFrames);
    }

    return (null);
  }

  public static boolean isKnownVendorBug (Exception exception) {

    String[] frames = framesFor(exception.getClass().getName());

    if (frames == null) return (false);

    StringWriter stringWriter = new StringWriter();
    exception.printStackTrace(new PrintWriter(stringWriter));
    String trace = stringWriter.toString();
    StringTokenizer lines = new StringTokenizer(trace, "\n");
    String line;

    // Find the first stack frame line of the trace.
    while (true) {
      if (!lines.hasMoreTokens()) return (false);
      line = lines.nextToken();
      if (line.startsWith(framePrefix))
        break;
    }

    // Only the topmost frame is compared, by prefix, and the prefixes are literal text, including
    // whatever slashes or dots they contain.
    for (int i = 0; i < frames.length; i++) {
      if (line.startsWith(frames[i]))
        return (true);
    }

    return (false);
  }
}
