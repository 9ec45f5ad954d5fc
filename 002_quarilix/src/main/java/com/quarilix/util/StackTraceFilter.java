/*
 * Recognises exceptions that are known to be harmless on the current VM by the frames in their
 * stack traces. `knownFramesFor` chooses a list of frame prefixes by exception class name, vendor
 * type code, the dotNET support flag and the OS, or returns null. `matchesKnownFrame` prints a
 * trace and tests only its first frame line against that list. `FilteringPrintStream` uses the
 * same lookup and `framePrefix` on text already written to a stream.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public class StackTraceFilter
  {
  /**
   * The tab-then-"at " start of each frame line in `printStackTrace` output.
   */
  static final String framePrefix = "\tat ";
  
  /**
   * Entries use slash-separated or dotted class paths and are matched literally, so each must
   * match how that VM prints its frames.
   */
  private static final String [] awtFrames =
    new String[]
      {
      framePrefix+"java/awt/__AwtUIBand.dispatchEventImpl",
      framePrefix+"java/awt/__AwtUIBand.processEvent",
      framePrefix+"com/ms/awt/__AwtUIBand.dispatchEventImpl",
      framePrefix+"com/ms/awt/__AwtUIBand.processEvent",
      framePrefix+"java/awt/FocusManager.focusNext",
      framePrefix+"java/awt/FocusManager.focusPrevious",
      framePrefix+"com/ms/ui/UIThumb.mouseUp",
      framePrefix+"java/awt/LightweightDispatcher.retargetMouseEvent",
      framePrefix+"java/awt/Component$NativeInLightFixer"
      };
    
  private static final String [] eventQueueFrames =
    new String[]
      {
      framePrefix+"java.awt.EventQueue$EventQueueMulticaster.remove",
      };

  private static final String [] desktopPropertyFrames =
    new String[]
      {
      framePrefix+"com.sun.java.swing.plaf.windows.DesktopProperty.updateAllUIs",
      };

  private static final String [] fileSystemViewFrames =
    new String[]
      {
      framePrefix+"javax.swing.filechooser.FileSystemView.getFiles",
      };
  
  // Returns the frame prefixes that mark a known, ignorable exception on the current VM, or null.
  static String [] knownFramesFor(String exceptionName)
    {
    // Vendor type 1 is handled only while dotNET support is off; with support on it reaches
    // neither branch and gets null. Type 0 is checked whatever the dotNET flag is.
    if (!NdDotNETLib.isDotNETSupportEnabled() &&
        NdSystemProperties.getJavaVendorType() == 1)
      {
      if (exceptionName.equals("java.lang.NullPointerException"))
        return awtFrames;
      }
    else if (NdSystemProperties.getJavaVendorType() == 0)
      {
      if (exceptionName.equals("java.lang.ClassCastException"))
        return eventQueueFrames;
      if (exceptionName.equals("java.lang.NullPointerException"))
        return desktopPropertyFrames;
      // Applies only when running on SunOS.
      if (exceptionName.equals("java.lang.InterruptedException") && NdSystemProperties.isOSSunOS())
        return fileSystemViewFrames;
      }
    return null;
    }
    
  public static boolean matchesKnownFrame(Exception ex)
    {
    // Uses the exact runtime class name, so subclasses of a listed exception never match.
    String [] knownFrames = knownFramesFor(ex.getClass().getName());
    if (knownFrames == null)
      return false;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    String stackTrace = sw.toString();
    // Lines are split on '\n' only. A trailing '\r' would remain, which `startsWith` does not
    // mind.
    for (StringTokenizer st = new StringTokenizer(stackTrace, "\n"); st.hasMoreTokens(); )
      {
      String frame = st.nextToken();
      // The message lines before the first frame are skipped. The first frame line alone decides
      // the answer, so a listed frame deeper in the trace is not considered.
      if (frame.startsWith(framePrefix))
        {
        for (int i=0; i<knownFrames.length; i++)
          {
          if (frame.startsWith(knownFrames[i]))
            return true;
          }
        return false;
        }
      }
    return false;
    }
  }
