/*
 * Forwards to a log implementation chosen by class name and builds it by reflection on first use.
 * Configuration setters must be called before the log is opened, because they throw once it is.
 * Calls to write, writeln and setSilent open the log on demand. If creation fails, a do-nothing
 * log is kept, so later calls are quietly discarded. Closing releases the log and clears the
 * opened flag, so the logger can be reconfigured and opened again.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * This class permits debug messages to be directed to a log.
 */
public class NdLogger implements NdLog {
    public NdLogger() {
    }
    
    protected void finalize() {
        close();
    }
        
    /**
     * Rejected once a log is open, because the class name is read only when the log is created.
     */
    public void setLogClass(String logClass) {
        if (opened)
            throw new IllegalStateException(NdStrings.getString("LogOpen"));
        this.logClass = logClass;
    }
    
    public void setLogClassArg(String logClassArg) {
        if (opened)
            throw new IllegalStateException(NdStrings.getString("LogOpen"));
        this.logClassArg = logClassArg;
    }
    
    /**
     * Selects the file log and passes the file name as its string constructor argument.
     */
    public void setLogFile(String logFile) {
        setLogClass("com.quarilix.system.NdFileLog");
        setLogClassArg(logFile);
    }
    
    /**
     * Not guarded by the opened flag; it affects only logs created after this call, since it is
     * passed to the log constructor.
     */
    public void setInitiallySilent(boolean initiallySilent) {
        this.initiallySilent = initiallySilent;
    }
    
    /**
     * After a failed creation, opened is still false but the do-nothing log exists, so open
     * returns without building a new log until close clears it.
     */
    public final synchronized void open() {
        if (opened)
            throw new IllegalStateException(NdStrings.getString("LogAlreadyOpen"));
        openLog();
    }
    
    private static class NullLog implements NdLog {
        public void setSilent(boolean silent) {
        }
        public void write(String text) {
        }
        public void writeln(String line) {
        }
        public void close() {
        }
    }
    
    /**
     * If createLog throws, the finally block still installs the do-nothing log before the
     * exception propagates, so later writes are discarded rather than retried. The opened flag
     * becomes true only when creation succeeds.
     */
    protected NdLog openLog() {
        synchronized (this) {
            if (log == null) {
                try {
                    log = createLog();
                } finally {
                    if (log == null) {
                        log = new NullLog();
                    } else {
                        opened = true;
                    }
                }
            }
            return log;
        }
    }
    
    public boolean isOpen() {
        return opened;
    }
    
    public void setSilent(boolean silent) {
        // Reads the field once into a local, so a close that nulls the field between the check and
        // the call cannot cause a null dereference.
        NdLog l = log;
        if (l == null) {
            l = openLog();
        }
        l.setSilent(silent);
    }
    
    public void write(String text) {
        NdLog l = log;
        if (l == null) {
            l = openLog();
        }
        
        l.write(text);
    }
    
    public void writeln(String line) {
        NdLog l = log;
        if (l == null) {
            l = openLog();
        }
        
        l.writeln(line);
    }
    
    public synchronized void close() {
        if (log != null) {
            try {
                log.close();
                log = null;
            } finally {
                // Resets the state even if the log's own close throws, so the logger can still be
                // reconfigured.
                opened = false;
                log = null;
            }
        }
    }
    
    /**
     * Resolves the class name first as given, then, for a bare name without a dot, within this
     * package; for example, NdFileLog becomes com.quarilix.system.NdFileLog. An empty or missing
     * argument selects the (boolean) constructor, and otherwise (String, boolean) is used. Any
     * failure is wrapped in a runtime exception that names the class, the argument and the flag.
     */
    private NdLog createLog() {
        try {
            Class logType;
            try {
                logType = Class.forName(logClass);
            } catch (ClassNotFoundException cnfe) {
                if (logClass.indexOf('.') != -1)
                    throw cnfe;
                logType = Class.forName("com.quarilix.system." + logClass);
            }
            Class[] ctorArgTypes;
            Object[] ctorArgs;
            final Object istObj = new Boolean(initiallySilent);
            if (logClassArg == null || logClassArg.length() == 0) {
                ctorArgTypes = new Class[] { boolean.class };
                ctorArgs = new Object[] { istObj };
            } else {
                ctorArgTypes = new Class[] {
                    String.class,
                    boolean.class
                };
                ctorArgs = new Object[] { logClassArg, istObj };
            }
            
            java.lang.reflect.Constructor ctor = logType.getConstructor(ctorArgTypes);
            return (NdLog)ctor.newInstance(ctorArgs);
        } catch (Exception e) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithThreeArgs("ErrorCreatingLog", logClass,
                logClassArg, String.valueOf(initiallySilent)), e);
        }
    }

    private String logClass;
    private String logClassArg;
    private boolean initiallySilent;
    private NdLog log;
    private boolean opened;
}
