/*
 * Turns chains of nested exceptions into readable messages, strings and stack traces, and holds
 * the per-instance state that wrapper exception classes delegate their message building to. A
 * static initializer looks up optional exception types and their cause accessors by reflection.
 * getNextSourceThrowable is the one step every chain walk uses to find an exception's source. The
 * message and string builders walk that chain, skipping causes already covered by a container's
 * own message. They also stop at an optional stop throwable, which is set on a wrapper for the
 * duration of one message call and then cleared.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Serializable because each wrapper exception keeps an instance in a field, so the wrapped source
 * travels with the wrapper when it is serialized.
 */
public class NdWrappedExceptionSupport implements Serializable {
    
    /**
     * Null when the RMI classes cannot be loaded; every use checks for null first, so the
     * remote-exception branch simply never matches.
     */
    private static Class remoteExceptionClass;
    /**
     * Public field read reflectively to get a RemoteException's nested exception; stays null if
     * the lookup fails, which disables that branch.
     */
    private static Field remoteDetailField;
    
    private static Class ejbExceptionClass;
    private static Method ejbCausedByMethod;
    
    private static Class namingExceptionClass;
    private static Method namingRootCauseMethod;
    
    /**
     * Instances of this class are excluded from the getCause fallback in getNextSourceThrowable,
     * so their chain ends at them.
     */
    private static Class valueExceptionClass;
    
    /**
     * Classes whose direct cause is skipped during message chaining, because their own message
     * already contains it; only RemoteException and NamingException are ever added, and only when
     * they load.
     */
    private static Vector unwrappableClasses = new Vector();
    
    /**
     * Resolved reflectively instead of called directly; if it cannot be found it is null and the
     * generic getCause fallback is turned off.
     */
    private static Method causeMethod;
    
    static
    {
        //
        // Use the 'getCause' method for wrapped exceptions,
        // except for value exceptions.
        //
        
        //
        // Setup the remote exception stuff
        //
        try{
            // Loaded by name so this class still works when the class is absent; on failure the
            // field stays null.
            remoteExceptionClass = Class.forName("java.rmi.RemoteException");
        }
        catch(ClassNotFoundException e)
        {
            //
            // Not worried. I just don't know anything about it
            //
        }
        catch(SecurityException e)
        {
            // A security failure is reported only in debug mode and otherwise leaves the class
            // unknown, the same as when it is not found.
            if(NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
        }
    	
        // The class joins the skip list even if the detail field lookup below fails; its source
        // then comes from the getCause fallback instead.
        if(remoteExceptionClass != null)
        {
            unwrappableClasses.addElement(remoteExceptionClass);
    
            try
            {
                // getField finds only public fields, so a missing or hidden field leaves
                // remoteDetailField null and the detail branch unused.
                remoteDetailField = remoteExceptionClass.getField("detail");
            }
            catch(NoSuchFieldException e)
            {
                if(NdSystemProperties.isDebugModeEnabled())
                    e.printStackTrace();
            }
            catch(SecurityException e)
            {
                if(NdSystemProperties.isDebugModeEnabled())
                    e.printStackTrace();
            }
        }
        
        // When this check reports true, the EJB and naming types are never looked up, so their
        // branches in getNextSourceThrowable cannot match and such exceptions fall through to
        // getCause.
        if (NdDotNETLib.isDotNETSupportEnabledForceInitialization() == false)
        {
            //
            // Setup the ejb exception stuff
            //
            
            try
            {
                ejbExceptionClass = Class.forName("javax.ejb.EJBException");
            }
            catch(ClassNotFoundException e)
            {
                //
                // Not worried. I just don't know anything about it
                //
            }
            catch(SecurityException e)
            {
                if(NdSystemProperties.isDebugModeEnabled())
                    e.printStackTrace();
            }
            
            if(ejbExceptionClass != null)
            {
                try
                {
                    // The null argument list selects the no-argument method; the EJB class is not
                    // added to the skip list, so its cause is still printed separately.
                    ejbCausedByMethod = ejbExceptionClass.getMethod("getCausedByException", null);
                }
                catch(NoSuchMethodException e)
                {
                    if(NdSystemProperties.isDebugModeEnabled())
                        e.printStackTrace();
                }
                catch(SecurityException e)
                {
                    if(NdSystemProperties.isDebugModeEnabled())
                        e.printStackTrace();
                }
            }
            
            //
            // Setup the naming exception stuff
            //
            
            try
            {
                namingExceptionClass = Class.forName("javax.naming.NamingException");
            }
            catch(ClassNotFoundException e)
            {
                //
                // Not worried. I just don't know anything about it
                //
            }
            catch(SecurityException e)
            {
                if(NdSystemProperties.isDebugModeEnabled())
                    e.printStackTrace();
            }
            
            if(namingExceptionClass != null)
            {
                // Added before its getRootCause lookup, so a naming exception's direct cause is
                // skipped during chaining even if the lookup below fails.
                unwrappableClasses.addElement(namingExceptionClass);
    
                try
                {
                    namingRootCauseMethod = namingExceptionClass.getMethod("getRootCause", null);
                }
                catch(NoSuchMethodException e)
                {
                    if(NdSystemProperties.isDebugModeEnabled())
                        e.printStackTrace();
                }
                catch(SecurityException e)
                {
                    if(NdSystemProperties.isDebugModeEnabled())
                        e.printStackTrace();
                }
            }
        }
        
        try
        {
            // Found on Throwable itself, so invoking it later dispatches to any override in the
            // subclass.
            causeMethod = Throwable.class.getMethod("getCause", null);
        }
        catch(NoSuchMethodException e)
        {
            // Explicitly null so getNextSourceThrowable returns null for any exception that
            // matched no earlier branch.
            causeMethod = null;
        }
        catch(SecurityException e)
        {
            if(NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
        }
        
        //
        // Setup the value exception stuff
        //
        
        try
        {
            // Looked up by name like the optional types; if it cannot be found, getCause is used
            // for every remaining exception.
            valueExceptionClass = Class.forName("com.quarilix.util.NdValueException");
        }
        catch(ClassNotFoundException e)
        {
            //
            // Not worried. I just don't know anything about it
            //
        }
        catch(SecurityException e)
        {
            if(NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
        }
    }
    
    /**
     * Folds every reflective access failure into one NdWrappedException carrying the given
     * message, so callers handle a single checked type.
     */
    private static Object getFieldValue(Field field, Object object, String errorMessage) throws NdWrappedException
    {
        try
        {
            return field.get(object);
        }
        catch(IllegalAccessException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
        catch(IllegalArgumentException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
        catch(SecurityException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
    }
    
    /**
     * Same folding as getFieldValue, including InvocationTargetException when the invoked method
     * itself throws.
     */
    private static Object invokeMethod(Method method, Object object, Object[] parameters,
                                        String errorMessage) throws NdWrappedException
    {
        try
        {
            return method.invoke(object, parameters);
        }
        catch(IllegalAccessException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
        catch(IllegalArgumentException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
        catch(InvocationTargetException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
        catch(SecurityException exception)
        {
            throw new NdWrappedException(errorMessage, exception);
        }
    }
    
    /**
     * Returns the next exception whose message should be added after exp's, or null when there is
     * none to add.
     */
    private static Throwable getFilteredSourceThrowable(Throwable exp, Throwable stopThrowable)
    {
        Throwable sourceThrowable;
        
        // A wrapper's own getMessage already appends its whole chain, so adding its source again
        // would print it twice.
        if((exp instanceof NdWrappedThrowable))
            sourceThrowable = null;
        else {
            sourceThrowable = getNextSourceThrowable(exp);
            
            if(sourceThrowable != null) {
                // Compared by identity: reaching the stop boundary ends the chain here.
                if(stopThrowable != null && stopThrowable == sourceThrowable)
                    sourceThrowable = null;
                
                if((sourceThrowable != null)) {
                    // Skip over container exceptions whose own message already includes their cause
                    for(int i = 0;i < unwrappableClasses.size();i++) {
                        // Example: a RemoteException whose detail is an IOException caused by E
                        // returns E, because the recursion starts from the IOException and hands
                        // back that exception's own next source.
                        if(((Class)unwrappableClasses.elementAt(i)).isInstance(exp))
                            return getFilteredSourceThrowable(sourceThrowable, stopThrowable);
                    }
                }
            }
        }
        
        return sourceThrowable;
    }
    
    private static String getExceptionMessage(Throwable exception)
    {
        return formatMessage(exception, exception.getMessage());
    }
    
    /**
     * Returns null for a null or empty message, so callers can tell that no text exists and fall
     * back to toString or the class name.
     */
    private static String formatMessage(Throwable exception, String message)
    {
        String exceptionMessage;
        
        // A message of only spaces passes this test, trims to one word and is prefixed with the
        // class name.
        if(message == null || message.length() < 1)
            exceptionMessage = null;
        else
        {
            String trimmedMessage = message.trim();
            exceptionMessage = message;
            
            // A single-word message gets the exception class name as prefix
            if(trimmedMessage.indexOf(" ") < 0 && trimmedMessage.indexOf("\t") < 0)
            {
                // ClassNotFoundException messages use a localized template keyed by whether .NET
                // support is on, filled with the trimmed class name.
                if((exception instanceof ClassNotFoundException))
                {
                    if (NdDotNETLib.isDotNETSupportEnabled())
                    {
                        exceptionMessage = NdStrings
                        .formatWithArg("ClassNotFoundDotNET", 
                                trimmedMessage);
                    }
                    else
                    {
                        exceptionMessage = NdStrings
                        .formatWithArg("ClassNotFound", 
                                trimmedMessage);
                    }
                }
                else
                {
                    // Example: an exception class E with message "timeout" yields "E: timeout";
                    // the untrimmed message is kept. Messages with a space or tab are returned
                    // unchanged.
                    exceptionMessage = exception.getClass().getName() + ": " + message;
                }
            }
        }
        
        return exceptionMessage;
    }
    
    /**
     * Joins entries with a newline only between them, so the first entry has no leading blank
     * line; returns whether anything was added.
     */
    private static boolean appendMessage(StringBuffer stringbuffer, String s)
    {
        boolean rc = false;
        
        if(s != null && s.length() > 0)
        {
            if(stringbuffer.length() > 0)
                stringbuffer.append("\n");
            
            stringbuffer.append(s);
            rc = true;
        }
        
        return rc;
    }
    
    /**
     * Appends exception's text and, recursively, that of its filtered sources to the buffer,
     * halting at stopThrowable; isToString picks toString over message text.
     */
    static void appendMessageChain(Throwable exception, StringBuffer stringbuffer,
                                    Throwable stopThrowable, boolean isToString)
    {
        if(stopThrowable == null || stopThrowable != exception)
        {
            String s;
            
            // A wrapper builds its own full chain, so it is given the same stop boundary for this
            // one call and then reset to none.
            if((exception instanceof NdWrappedThrowable))
            {
                // Holding the wrapper's monitor keeps the set, read and reset together against
                // other callers that lock the same object.
                synchronized(exception)
                {
                    ((NdWrappedThrowable)exception).setStopThrowable(stopThrowable);
                    
                    if(isToString)
                        s = exception.toString();
                    else
                        s = exception.getMessage();
                    
                    ((NdWrappedThrowable)exception).setStopThrowable(null);
                }
            }
            else
            {
                if(isToString)
                    s = exception.toString();
                else
                    s = getExceptionMessage(exception);
            }
            
            boolean wrapExceptionMessageSet = appendMessage(stringbuffer, s);
            
            // Only plain exceptions recurse here; a wrapper's text already covers everything below
            // it.
            if(!(exception instanceof com.quarilix.util.NdWrappedThrowable))
            {
                Throwable also = getFilteredSourceThrowable(exception, stopThrowable);
                
                // When nothing follows and no message was written, toString and then the class
                // name keep this exception from vanishing from the output.
                if(also != null)
                    appendMessageChain(also, stringbuffer, stopThrowable, isToString);
                else if(!isToString && !wrapExceptionMessageSet)
                    if(!appendMessage(stringbuffer, exception.toString()))
                        appendMessage(stringbuffer, exception.getClass().getName());
            }
        }
    }
    
    /**
     * Builds the full message text for exception down to stopThrowable, or returns null when
     * exception is the stop itself.
     */
    static String buildMessage(Throwable exception, Throwable stopThrowable)
    {
        if(stopThrowable == null || stopThrowable != exception)
        {
            String s;
            
            if((exception instanceof com.quarilix.util.NdWrappedThrowable))
            {
                synchronized(exception)
                {
                    ((NdWrappedThrowable)exception).setStopThrowable(stopThrowable);
                    s = exception.getMessage();
                    ((NdWrappedThrowable)exception).setStopThrowable(null);
                }
            }
            else
            {
                s = getExceptionMessage(exception);
                
                Throwable next = getFilteredSourceThrowable(exception, stopThrowable);
                
                if(next != null)
                {
                    StringBuffer stringbuffer;
                    
                    // With no own message the buffer starts empty, so the first source message is
                    // written without a leading newline.
                    if(s == null)
                        stringbuffer = new StringBuffer();
                    else
                        stringbuffer = new StringBuffer(s);
                    
                    appendMessageChain(next, stringbuffer, stopThrowable, false);
                    s = stringbuffer.toString();
                }
                else if((s == null) || (s.length() < 1))
                {
                    // Falls back to toString and then to the class name, so a plain exception with
                    // no message and no source never yields null.
                    s = exception.toString();
                    
                    if ((s == null) || (s.length() < 1))
                    {
                        s = exception.getClass().getName();
                    }
                }
            }
            
            return s;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Like buildMessage but uses toString at every level, so each entry carries its class name as
     * Throwable.toString formats it.
     */
    static String buildString(Throwable exception, Throwable stopThrowable)
    {
        if(stopThrowable == null || stopThrowable != exception)
        {
            String s;
            
            if((exception instanceof NdWrappedThrowable))
            {
                synchronized(exception)
                {
                    ((NdWrappedThrowable)exception).setStopThrowable(stopThrowable);
                    s = ((NdWrappedThrowable)exception).toString();
                    ((NdWrappedThrowable)exception).setStopThrowable(null);
                }
            }
            else
            {
                //
                // If it's not one of ours, the toString should do
                //
                s = exception.toString();
                // The same filtered chain walk as buildMessage, appended after this exception's
                // own toString text.
                Throwable next = getFilteredSourceThrowable(exception, stopThrowable);
                
                if(next != null)
                {
                    StringBuffer stringbuffer;
                    
                    if(s == null)
                        stringbuffer = new StringBuffer();
                    else
                        stringbuffer = new StringBuffer(s);
                    
                    appendMessageChain(next, stringbuffer, stopThrowable, true);
                    s = stringbuffer.toString();
                }
            }
            
            return s;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Builds the message for the whole chain with no stop boundary.
     */
    public static String getMessage(Throwable exception)
    {
        return buildMessage(exception, null);
    }
    
    /**
     * The compound exception's own message, when it is a Throwable, goes on the first line,
     * followed by each contained message.
     */
    public static String getFullMessage(com.quarilix.util.NdCompoundException exception)
    {
        StringBuffer fullMessage = new StringBuffer("");
        
        // If the compound exception is not a Throwable, only the contained messages are returned,
        // with no leading line.
        if (exception instanceof Throwable)
        {
            fullMessage.append(((Throwable) exception).getMessage());
            fullMessage.append("\n");        
        }
        
        fullMessage.append(getContainedExceptionsMessage(exception));
        
        return(fullMessage.toString());
    }

    /**
     * Joins the full chain message of each contained exception with newlines; a null or empty
     * array gives an empty string.
     */
    public static String getContainedExceptionsMessage(com.quarilix.util.NdCompoundException exception)
    {
        StringBuffer containedExceptionsMessage = new StringBuffer("");
        
        Exception [] exceptions = exception.getExceptions();
        // A null array counts as zero entries, so the loop is skipped instead of failing.
        int numberOfExceptions = (exceptions != null) ? exceptions.length : 0;
        
        for (int i = 0; i < numberOfExceptions; i++)
        {
            if (i > 0)
            {
                containedExceptionsMessage.append("\n");
            }

            containedExceptionsMessage.append(getMessage(exceptions [i]));
        }
        
        return(containedExceptionsMessage.toString());
    }
    
    public static String toString(Throwable exception)
    {
        return buildString(exception, null);
    }
    
    /**
     * Prints the message chain down to, but not including, the deepest source, then that source's
     * stack trace, so its header line is not printed twice.
     */
    public static void printStackTrace(Throwable exception)
    {
        // Never null for a non-null argument: with no source it is the exception itself.
        Throwable throwable = getOriginalSourceThrowable(exception);
        // When the exception has no source it is its own stop, buildString returns null and only
        // the plain trace is printed.
        String s = buildString(exception, throwable);
        
        if(s != null)
            System.err.println(s);
        
        throwable.printStackTrace();
    }
    
    public static void printStackTrace(Throwable exception, PrintStream printStream)
    {
        Throwable throwable = getOriginalSourceThrowable(exception);
        String s = buildString(exception, throwable);
        
        if(s != null)
            printStream.println(s);
        
        throwable.printStackTrace(printStream);
    }
    
    public static void printStackTrace(Throwable exception, PrintWriter printwriter)
    {
        Throwable throwable = getOriginalSourceThrowable(exception);
        String s = buildString(exception, throwable);
        
        if(s != null)
            printwriter.println(s);
        
        throwable.printStackTrace(printwriter);
    }
    
    public static String getStackTrace(Throwable exception)
    {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        
        printStackTrace(exception, printwriter);
        return stringwriter.toString();
    }
    
    /**
     * Calls the exception's own printStackTrace, so wrapper classes still apply their chain-aware
     * override.
     */
    public static String getStandardStackTrace(Throwable exception)
    {
        StringWriter stringwriter = new StringWriter();
        
        PrintWriter printwriter = new PrintWriter(stringwriter);
        exception.printStackTrace(printwriter);
        return stringwriter.toString();
    }
    
    /**
     * For a wrapper, prints only its own trace and not that of the wrapped source; any other
     * exception prints its usual trace.
     */
    public static String getOuterStackTrace(Throwable exception)
    {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        
        if(exception instanceof NdWrappedThrowable)
            ((NdWrappedThrowable)exception).printOuterStackTrace(printwriter);
        else
            exception.printStackTrace(printwriter);
        
        return stringwriter.toString();
    }
    
    /**
     * Walks the chain through getNextSourceThrowable and prints each level's trace, with a heading
     * between levels; a compound exception contributes only its first contained exception.
     */
    public static void printAllStackTraces(Throwable exception)
    {
        Throwable throwable = exception;
        String s = NdStrings.getString("NextContainedStackTrace");
        
        while(throwable != null)
        {
            if((throwable instanceof NdWrappedThrowable))
                ((NdWrappedThrowable)throwable).printOuterStackTrace();
            else
                throwable.printStackTrace();
            
            // The loop ends only when a level reports no source.
            throwable = getNextSourceThrowable(throwable);
            if(throwable != null)
            {
                System.err.println("--------------------");
                System.err.println(s);
                System.err.println("--------------------");
            }
        }
    }
    
    public static void printAllStackTraces(Throwable exception, PrintStream printStream)
    {
        Throwable throwable = exception;
        String s = NdStrings.getString("NextContainedStackTrace");
        
        while(throwable != null)
        {
            if((throwable instanceof NdWrappedThrowable))
                ((NdWrappedThrowable)throwable).printOuterStackTrace(printStream);
            else
                throwable.printStackTrace(printStream);
            
            throwable = getNextSourceThrowable(throwable);
            if(throwable != null)
            {
                printStream.println("--------------------");
                printStream.println(s);
                printStream.println("--------------------");
            }
        }
    }
    
    public static void printAllStackTraces(Throwable exception, PrintWriter printwriter)
    {
        Throwable throwable = exception;
        String s = NdStrings.getString("NextContainedStackTrace");
        
        while(throwable != null)
        {
            if((throwable instanceof NdWrappedThrowable))
                ((NdWrappedThrowable)throwable).printOuterStackTrace(printwriter);
            else
                throwable.printStackTrace(printwriter);
            
            throwable = getNextSourceThrowable(throwable);
            if(throwable != null)
            {
                printwriter.println("--------------------");
                printwriter.println(s);
                printwriter.println("--------------------");
            }
        }
    }
    
    public static String getAllStackTraces(Throwable exception)
    {
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        
        printAllStackTraces(exception, printwriter);
        return stringwriter.toString();
    }
    
    /**
     * Follows getNextSourceThrowable recursively to the last exception that reports no source.
     */
    public static Throwable getOriginalSourceThrowable(Throwable exception)
    {
        Throwable trueException = exception;
        
        Throwable sourceThrowable = getNextSourceThrowable(exception);
        
        if(sourceThrowable != null)
            trueException = getOriginalSourceThrowable(sourceThrowable);
        
        return(trueException);
    }
    
    /**
     * The checks run in a fixed order and the first match wins; for example, a RemoteException's
     * source comes from its detail field, not from getCause.
     */
    public static Throwable getNextSourceThrowable(Throwable exception)
    {
        // Only the first contained exception continues the chain; an empty or null array ends it.
        if((exception instanceof com.quarilix.util.NdCompoundException))
        {
            Exception sourceThrowable = null;
            
            Exception [] exceptions = ((com.quarilix.util.NdCompoundException) exception).getExceptions();
            if (exceptions != null)
            {
                if (exceptions.length > 0)
                {
                    sourceThrowable = exceptions [0];
                }
            }
            
            return(sourceThrowable);
        }

        // Wrappers supply their stored source directly, without reflection.
        if((exception instanceof com.quarilix.util.NdWrappedThrowable))
            return(((com.quarilix.util.NdWrappedThrowable)exception).getSourceThrowable());
        
        if((exception instanceof com.quarilix.util.NdNativeWrappedThrowable))
            return(((com.quarilix.util.NdNativeWrappedThrowable)exception).getSourceThrowable());
        
        if((exception instanceof InvocationTargetException))
            return(((InvocationTargetException)exception).getTargetException());
        
        if((exception instanceof ExceptionInInitializerError))
            return(((ExceptionInInitializerError)exception).getException());
        
        // All three conditions are required, so a failed static lookup makes this branch fall
        // through to later ones.
        if(remoteExceptionClass != null && remoteDetailField != null && remoteExceptionClass.isInstance(exception))
        {
            
            Throwable sourceThrowable;
            
            try
            {
                sourceThrowable = (Throwable)getFieldValue(remoteDetailField, exception, NdStrings.getString("ErrorFetchingDetailField"));
            }
            catch(NdWrappedException e)
            {
                
                // A reflective failure becomes the source itself, so the chain reports the failure
                // instead of ending silently.
                sourceThrowable = e;
            }
            
            return(sourceThrowable);
        }
        
        // The invoke result is cast to Exception, matching the EJB branch's declared variable
        // type.
        if(ejbExceptionClass != null && ejbCausedByMethod != null && ejbExceptionClass.isInstance(exception))
        {
            
            Exception sourceThrowable;
            
            try
            {
                sourceThrowable = (Exception) invokeMethod(ejbCausedByMethod, exception, null, NdStrings.getString("ErrorFetchingCausedByException"));
            }
            catch(NdWrappedException e)
            {
                
                sourceThrowable = e;
            }
            
            return(sourceThrowable);
        }
        
        if(namingExceptionClass != null && namingRootCauseMethod != null && namingExceptionClass.isInstance(exception))
        {
            
            Throwable sourceThrowable;
            
            try
            {
                sourceThrowable = (Throwable) invokeMethod(namingRootCauseMethod, exception, null,
                                    NdStrings.getString("ErrorFetchingRootCause"));
            }
            catch(com.quarilix.util.NdWrappedException e)
            {
                sourceThrowable = e;
            }
            
            return(sourceThrowable);
        }
        
        // Reached for every exception not matched above; value exceptions return null here, as
        // does any exception whose getCause yields null.
        if(causeMethod != null && (valueExceptionClass == null || !valueExceptionClass.isInstance(exception)))
        {
            
            Throwable sourceThrowable;
            
            try
            {
                sourceThrowable = (Throwable) invokeMethod(causeMethod, exception, null, NdStrings.getString("ErrorFetchingCause"));
            }
            catch(com.quarilix.util.NdWrappedException e)
            {
                sourceThrowable = e;
            }
            
            return(sourceThrowable);
        } else {
            return(null);
        }
    }
    
    /**
     * Resolves the class name with Class.forName; a name that does not load is treated as no
     * match, giving null.
     */
    public static Throwable getMatchingSourceThrowable(Throwable exception, String classname)
    {
        Throwable matchingSourceThrowable = null;
        
        if(exception != null)
        {
            try
            {
                // Only ClassNotFoundException is caught here; other failures from Class.forName
                // reach the caller.
                matchingSourceThrowable = getMatchingSourceThrowable(exception, Class.forName(classname));
            }
            catch(ClassNotFoundException e)
            {
                //
                // If we don't recognize it, we must assume we haven't got it
                //
            }
        }
        
        return(matchingSourceThrowable);
    }
    
    /**
     * Returns the first exception in the chain, starting with the argument itself, that
     * NdBaseObject.isAssignableFrom accepts for matchClass, or null if the chain ends first.
     */
    public static Throwable getMatchingSourceThrowable(Throwable exception, Class matchClass)
    {
        Throwable matchingSourceThrowable = null;
        
        if(exception != null)
        {
            // Recursion ends when getNextSourceThrowable returns null, since the null check above
            // then stops it.
            if(NdBaseObject.isAssignableFrom(matchClass, exception.getClass()))
                matchingSourceThrowable = exception;
            else
                matchingSourceThrowable = getMatchingSourceThrowable(getNextSourceThrowable(exception), matchClass);
        }
        
        return(matchingSourceThrowable);
    }
    
    /**
     * Creates support with no wrapped source, so getMessage falls back to the owner's own text.
     */
    public NdWrappedExceptionSupport()
    {
        this((Throwable) null);
    }
    
    /**
     * Keeps the wrapped exception, which getNextSourceThrowable later returns as the owner's
     * source.
     */
    public NdWrappedExceptionSupport(Throwable exception)
    {
        sourceThrowable = exception;
    }
    
    public Throwable getSourceThrowable()
    {
        return(sourceThrowable);
    }
    
    /**
     * Set around a single getMessage or toString call by the static builders and cleared to null
     * straight after.
     */
    public synchronized void setStopThrowable(Throwable exception)
    {
        stopThrowable = exception;
    }
    
    /**
     * Called by a wrapper's getMessage with itself and its raw message; returns null if the
     * wrapper is the current stop, otherwise its formatted message followed by the chain of its
     * source.
     */
    public synchronized String getMessage(Throwable exception, String message)
    {
        // Compared by identity: the owner itself being the stop means an outer builder has already
        // covered it.
        if(stopThrowable == null || stopThrowable != exception)
        {
            String exceptionMessage = formatMessage(exception, message);
            
            // The source chain is appended with the same stop boundary, so a nested build stops
            // where the outer one does.
            if(sourceThrowable != null)
            {
                StringBuffer stringbuffer;
                
                if(exceptionMessage == null)
                    stringbuffer = new StringBuffer();
                else
                    stringbuffer = new StringBuffer(exceptionMessage);
                
                appendMessageChain(sourceThrowable, stringbuffer, stopThrowable, false);
                exceptionMessage = stringbuffer.toString();
            }
            else if(exceptionMessage == null || exceptionMessage.length() < 1)
            {
                // Guards against recursion when toString() calls back into getMessage()
                if(!toStringActive)
                {
                    toStringActive = true;
                    
                    try
                    {
                        // Throwable.toString calls back into getMessage; with the flag set, that
                        // inner call finds the stop boundary and source unchanged, reaches this
                        // branch again and skips it, returning null, so toString yields just the
                        // class name.
                        exceptionMessage = exception.toString();
                    }
                    finally
                    {
                        toStringActive = false;
                    }
                    
                    if ((exceptionMessage == null) || (exceptionMessage.length() < 1))
                    {
                        
                        // Ensures the owner is never reported with an empty message.
                        exceptionMessage = exception.getClass().getName();
                    }
                }
            }
            
            return(exceptionMessage);
        } else {
            return(null);
        }
    } 
    
    /**
     * Serialized with the owner, so a deserialized wrapper still reports its source.
     */
    private Throwable sourceThrowable;
    
    /**
     * Non-null only during one message build by the static helpers; otherwise null.
     */
    private Throwable stopThrowable;
    
    /**
     * Transient, so a deserialized instance starts with the guard cleared.
     */
    private transient boolean toStringActive;

    /**
     * Fixed so that serialized instances stay compatible when this class is recompiled.
     */
    static final long serialVersionUID = -4738325328141221054L;
}
