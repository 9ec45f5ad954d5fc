/*
 * A CloneNotSupportedException that can carry a cause through an NdWrappedExceptionSupport helper.
 * getMessage, getSourceThrowable and setStopThrowable forward to that helper, and the
 * printStackTrace overloads print through it only when a source throwable is present. The
 * printOuterStackTrace methods give direct access to this exception's own trace.
 */
package com.quarilix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A CloneNotSupportedException that can wrap another throwable.
 */
public class NdCloneException extends CloneNotSupportedException implements NdWrappedThrowable
{
      /**
       * Chains with a null cause, so getSourceThrowable is null and the stack trace methods use
       * the standard Throwable output.
       */
      protected NdCloneException() 
      {
         this((Throwable) null);
      }
      
      protected NdCloneException(String message)
      {
          this(message, null);
      }
      
      /**
       * Every constructor ends here or in the two-argument form, so wrappedSupport is never null
       * after construction.
       */
      public NdCloneException(Throwable t)
      {
         super();
         this.wrappedSupport = new NdWrappedExceptionSupport( t );
      }
      
      public NdCloneException(String msg, Throwable t)
      {
         super(msg);
         this.wrappedSupport = new NdWrappedExceptionSupport( t );
      }
      
      
      /**
      * NdWrappedThrowable
      */
      public String getMessage() { return this.wrappedSupport.getMessage(this, super.getMessage()); }
      /**
       * With a wrapped source, the combined trace comes from NdWrappedExceptionSupport; otherwise
       * the standard trace is printed.
       */
      public void printStackTrace()
      {
         if( getSourceThrowable() != null )
            NdWrappedExceptionSupport.printStackTrace( this );
         else
            super.printStackTrace();
      }
      public void printStackTrace(PrintStream s)
      {
         if( getSourceThrowable() != null )
            NdWrappedExceptionSupport.printStackTrace( this, s );
         else
            super.printStackTrace(s);
      }
      public void printStackTrace(PrintWriter s)
      {
         if( getSourceThrowable() != null  )
            NdWrappedExceptionSupport.printStackTrace( this, s );
         else
            super.printStackTrace(s);
      }

      /**
       * Prints only this exception's own frames, skipping any wrapped source, to System.err.
       */
      public void printOuterStackTrace() {
         super.printStackTrace(System.err);
      }

      public void printOuterStackTrace(PrintStream s) {
         super.printStackTrace(s);
      }

      public void printOuterStackTrace(PrintWriter s) {
         super.printStackTrace(s);
      }

      public Throwable getSourceThrowable() { return this.wrappedSupport.getSourceThrowable(); }
      public synchronized void setStopThrowable(Throwable t) { this.wrappedSupport.setStopThrowable(t); }

      private NdWrappedExceptionSupport wrappedSupport;
}
