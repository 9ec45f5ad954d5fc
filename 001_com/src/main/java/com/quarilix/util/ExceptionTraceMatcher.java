/*
 * Decides whether an exception's printed stack trace begins at one of a few known frames for the
 * running platform. framesFor picks a list of frame prefixes from the exception class name
 * together with the .NET and Java vendor settings. matchesKnownTrace prints the trace to a string
 * and checks only its first frame line against that list.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public class ExceptionTraceMatcher
{
    static final String TRACE_PREFIX = "\tat ";
    /**
     * Frame prefixes with slash-separated class paths. They are used for NullPointerException only
     * when .NET support is off and the vendor type is 1.
     */
    private static final String[] jvmNullPointerFrames =
    {
        "\tat java/awt/__AwtUIBand.dispatchEventImpl",
        "\tat java/awt/__AwtUIBand.processEvent",
        "\tat com/ms/awt/__AwtUIBand.dispatchEventImpl",
        "\tat com/ms/awt/__AwtUIBand.processEvent",
        "\tat java/awt/FocusManager.focusNext",
        "\tat java/awt/FocusManager.focusPrevious",
        "\tat com/ms/ui/UIThumb.mouseUp",
        "\tat java/awt/LightweightDispatcher.retargetMouseEvent",
        "\tat java/awt/Component$NativeInLightFixer",
    };
    private static final String[] dotNetArithmeticFrames =
    {
        "   at com.ms.dll.DllLib.addrOfPinnedObject",
    };
    private static final String[] eventQueueClassCastFrames =
    {
        "\tat java.awt.EventQueue$EventQueueMulticaster.remove",
    };
    private static final String[] desktopPropertyNpeFrames =
    {
        "\tat com.sun.java.swing.plaf.windows.DesktopProperty.updateAllUIs",
    };
    private static final String[] fileSystemViewInterruptedFrames =
    {
        "\tat javax.swing.filechooser.FileSystemView.getFiles",
    };

    /**
     * Returns null when no list applies. The first branch that fits the platform settles the
     * result, so with .NET enabled only ArithmeticException gets a list, and the vendor type 0
     * lists apply only when .NET is off. For example, an InterruptedException on vendor type 0
     * gets a list only on SunOS.
     */
    static String[] framesFor( String className )
    {
        if ( !NdDotNETLib.isDotNETSupportEnabled() && NdSystemProperties.getJavaVendorType() == 1 )
        {
            if ( className.equals( "java.lang.NullPointerException" ) )
            {
                return jvmNullPointerFrames;
            }
        }
        else if ( NdDotNETLib.isDotNETSupportEnabled() )
        {
            if ( className.equals( "java.lang.ArithmeticException" ) )
            {
                return dotNetArithmeticFrames;
            }
        }
        else if ( NdSystemProperties.getJavaVendorType() == 0 )
        {
            if ( className.equals( "java.lang.ClassCastException" ) )
            {
                return eventQueueClassCastFrames;
            }
            else if ( className.equals( "java.lang.NullPointerException" ) )
            {
                return desktopPropertyNpeFrames;
            }
            else if ( className.equals( "java.lang.InterruptedException" ) )
            {
                if ( NdSystemProperties.isOSSunOS() )
                {
                    return fileSystemViewInterruptedFrames;
                }
            }
        }
        return null;
    }

    public static boolean matchesKnownTrace( Exception e )
    {
        // The exact runtime class name is looked up, so a subclass of a listed exception gets no
        // list and never matches.
        String[] frames = framesFor( e.getClass().getName() );
        if ( frames == null )
        {
            return false;
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace( new PrintWriter( writer ) );
        String text = writer.toString();
        StringTokenizer tokenizer = new StringTokenizer( text, "\n" );
        while ( tokenizer.hasMoreTokens() )
        {
            String line = tokenizer.nextToken();
            // Only the first frame line decides: the loop returns on it whether or not it matches,
            // so later frames are never examined.
            if ( line.startsWith( TRACE_PREFIX ) )
            {
                for ( int idx = 0; idx < frames.length; idx++ )
                {
                    if ( line.startsWith( frames[ idx ] ) )
                    {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

}
