package com.quarilix.objects.jdbc;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * An exception condition thrown by an object in this package.
 *
 * <p> This subclass of <code>RuntimeException</code> allows the application
 * to deal with Blaze Objects exceptions that occur on the client or the
 * server.
 *
 * <p> Typically, an application will <code>catch</code> exceptions of this
 * class. Alternatively, the application may wish to catch objects of class
 * <code>java.lang.Exception</code> to catch all non-fatal Java run-time
 * exceptions.
 */
public class DbException extends NdWrappedRuntimeException {
    DbException(String message) {
        // When the static debug flag is set, the stack is printed as soon as the exception is
        // built, even if it is later caught.
        super(message);

        if (debug)
            printStackTrace();
    }

    DbException(Throwable throwable) {
        // Wrapping constructors never print, even in debug mode.
        super(throwable);
    }

    /**
     * Returns the <code>Throwable</code> object that originated this
     * <code>DbException</code>.
     *
     * @return the <code>Throwable</code> object.
     */
    public Throwable getThrowable() {
        return super.getSourceThrowable();
    }

    /**
     * Returns the <code>Exception</code> object that
     * originated this <code>DbException</code> (if applicable).
     * Otherwise, <code>null</code> is returned.
     *
     * @return the exception that originated this
     *         <code>DbException</code>.
     */
    public Exception getException() {
        Throwable throwable = getThrowable();
        // Errors and other non-Exception throwables give null here; only getThrowable returns
        // them.
        return (throwable instanceof Exception)
          ? (Exception) throwable
          : null;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean flag) {
        // This is global for every DbException created afterwards in the JVM.
        debug = flag;
    }

    private static boolean debug = false;
}
