package com.quarilix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

/**
* Provides utilities for getting information from the current Thread's call stack.
*
**/
public class NdCallStack {

    /**
    * Returns the source information (the part starting with "(") of the stack trace line
    * of the method this function is called from, or an empty String if there is none.
    * It's a flat String, with no wrapping.
    **/
    public static String getSourceInfo() {
        // baseDepth counts down through getMethodName() and getMethodName(int); this method
        // calls getStackLine directly, one frame fewer.
        String sourceLine = getStackLine(baseDepth-1);
        if(sourceLine.indexOf("(") != -1)
            return sourceLine.substring(sourceLine.indexOf("("));
        else
            return "";
    }

    /**
    * Returns the class name of the method this function is called from.
    **/
    public static String getClassName() {
        String sourceLine = getMethodName(0);
        if(sourceLine.indexOf(".") != -1)
            return sourceLine.substring(0, sourceLine.lastIndexOf("."));
        else
            return sourceLine;
    }

    /**
    * Returns the method name of the method this function is called from, with no arguments.
    * If you're coding in Java this will always be fully qualified.
    **/
    public static String getMethodName() {
        return getMethodName(0);
    }

    /**
    * Returns the method name of the method that calls this method.
    **/
    public static String getCallingMethodName() {
        return getMethodName(1);
    }

    /**
    * Returns the method name found the given number of stack frames above
    * the method this function is called from, with no arguments.
    * If you're coding in Java this will always be fully qualified.
    **/
    public static String getMethodName(int depth) {
        // getMethodName(int) adds its own frame, but getMethodName() and getCallingMethodName()
        // add one more, so depth 0 from them resolves to their caller while depth 0 called
        // directly resolves one frame higher.
        String sourceLine = getStackLine(baseDepth+depth);
        int offset = sourceLine.indexOf("(");
        if(offset != -1)
            return sourceLine.substring(0, offset);
        else
            return sourceLine;
    }

    /**
    * Returns a particular line out of a Throwable stack trace.
    **/
    private static String getStackLine(int lineNum) {
        java.io.StringWriter sw = new java.io.StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        (new NdCallStackSignature()).printStackTrace(new PrintWriter(pw));
        String stackTrace = sw.toString();
        pw.close();
        try { sw.close(); } catch(Throwable t){}

        BufferedReader reader = new BufferedReader(new StringReader(stackTrace));
        String currentLine = null;
        int currentLineNum = 0;
        int signatureLineNum = -1;

        try {
            // The signature line fixes the target line number, and later lines are counted from
            // it; if the trace is shorter than that, the loop ends and an empty String is
            // returned.
            while( (currentLine = reader.readLine()) != null ) {
                // We only want items after the signature object
                if(currentLine.indexOf(signatureClassName) != -1)
                    signatureLineNum = currentLineNum+lineNum;
                // substring(3) drops the leading "at " of a trimmed trace line, leaving the
                // qualified method name and its source info.
                if(currentLineNum == signatureLineNum)
                    return currentLine.trim().substring(3);
                currentLineNum++;
            }
        } catch(IOException ioe) {}

        return "";
    }

    public static void main(String[] args) {
        Runnable test = new Runnable() {
            public void run() {
                System.out.println(getMethodName());
                System.out.println(getCallingMethodName());
                System.out.println(getClassName());
                System.out.println(getSourceInfo());
            }
        };
        System.out.println(getMethodName());
        System.out.println(getClassName());
        System.out.println(getSourceInfo());
        test.run();
    }

    //
    // Class implementation
    //

    /**
    * Number of lines between calling getStackLine and the line you actually want.
    **/
    private static final int baseDepth = 4;
    
    /**
     * Matching lines are found by the signature class name, so renaming or moving
     * NdCallStackSignature keeps working.
     */
    private static final String signatureClassName = NdCallStackSignature.class.getName();
}
