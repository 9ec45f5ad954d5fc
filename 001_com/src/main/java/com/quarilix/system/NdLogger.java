/*
 * Forwards log calls to an NdLog that it creates on first use by reflection from a configured
 * class name and optional string argument, such as NdFileLog with a file name. The class name and
 * argument can change only while the log is not open, and close discards the current log so the
 * next call creates a fresh one. If creation fails the exception propagates, but a NullLog that
 * drops everything is left in place, so later calls succeed quietly until close is called.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;

public class NdLogger implements NdLog
{
    private String logClass;
    private String logClassArg;
    private boolean initiallySilent;
    private NdLog log;
    private boolean open;

    protected void finalize()
    {
        close();
    }

    public void setLogClass(String logClass)
    {
        if (open)
            throw new IllegalStateException(NdStrings.get("LogOpen"));
        this.logClass = logClass;
    }

    public void setLogClassArg(String logClassArg)
    {
        if (open)
            throw new IllegalStateException(NdStrings.get("LogOpen"));
        this.logClassArg = logClassArg;
    }

    public void setLogFile(String logFile)
    {
        // Uses the fully qualified NdFileLog name, so the file name becomes the first constructor
        // argument.
        setLogClass("com.quarilix.system.NdFileLog");
        setLogClassArg(logFile);
    }
    
    public void setInitiallySilent(boolean silent)
    {
        initiallySilent = silent;
    }

    public final synchronized void open()
    {
        if (open)
            throw new IllegalStateException(NdStrings.get("LogAlreadyOpen"));
        else
            openLog();
    }

    private static class NullLog implements NdLog
    {

        public void setSilent(boolean flag)
        {
        }

        public void write(String s)
        {
        }

        public void writeln(String s)
        {
        }
        
        public void close()
        {
            
        }
    }

    protected NdLog openLog()
    {
        synchronized (this)
        {
            // Creates the log at most once while it stays set; open becomes true only when
            // createLog returned a log, so after an exception open stays false and the NullLog is
            // kept.
            if (log == null)
            {
                try
                {
                    log = createLog();
                }
                finally
                {
                    if (log == null)
                    {
                        log = new NullLog();
                    }
                    else
                    {
                        open = true;
                    }
                }
            }
            return (log);
        }
    }

    public boolean isOpen()
    {
        return open;
    }

    public void setSilent(boolean flag)
    {
        NdLog currentLog = log;
        if (currentLog == null)
            currentLog = openLog();
        currentLog.setSilent(flag);
    }

    public void write(String message)
    {
        NdLog currentLog = log;
        // The unlocked read is a fast path; when it sees null, openLog checks again under the
        // lock.
        if (currentLog == null)
            currentLog = openLog();
        currentLog.write(message);
    }

    public void writeln(String message)
    {
        NdLog currentLog = log;
        if (currentLog == null)
            currentLog = openLog();
        currentLog.writeln(message);
    }

    public synchronized void close()
    {
        if (log != null)
        {
            try
            {
                log.close();
                log = null;
            }
            finally
            {
                // open is cleared even if the underlying close throws, so the setters accept a new
                // configuration afterwards.
                open = false;
                log = null;
            }
        }
    }

    private NdLog createLog()
    {
        Class clazz;
        try
        {
            try
            {
                // For example, setLogClass("NdFrameLog") fails here and succeeds on the retry
                // below, while a dotted name that is not found fails for good.
                clazz = Class.forName(logClass);
            }
            catch (ClassNotFoundException e)
            {
                // Unqualified names are looked up in this package
                if (logClass.indexOf('.') == -1)
                {
                    clazz = Class.forName("com.quarilix.system." + logClass);
                }
                else
                {
                    throw e;
                }
            }
            Class[] paramTypes;
            Object[] args;
            Boolean silentArg = new Boolean(initiallySilent);
            // An empty argument counts as none and selects the (boolean) constructor; otherwise
            // (String, boolean) is used with the argument first.
            if (logClassArg != null && logClassArg.length() != 0)
            {
                paramTypes = (new Class[] {
                    String.class, Boolean.TYPE
                });
                args = (new Object[] {
                    logClassArg, silentArg
                });
            }
            else
            {
                paramTypes = (new Class[] {
                    Boolean.TYPE
                });
                args = (new Object[] {
                    silentArg
                });
            }
            Constructor ctor = clazz.getConstructor(paramTypes);
            return (NdLog)ctor.newInstance(args);
        }
        catch (Exception e)
        {
             // Any failure, from the class lookup to a constructor throwing, is wrapped with the
             // class name, argument and silent flag in the message.
             throw new NdWrappedRuntimeException(NdStrings.formatWithThreeArgs("ErrorCreatingLog",
                logClass, logClassArg, String.valueOf(initiallySilent)), e);
        }
    }

}
