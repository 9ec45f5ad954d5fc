package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

/**
 * Runtime exception handler that reports each exception to a listener.
 */

public class ListenerExceptionHandler
   implements NdRuntimeExceptionHandler
{
   // Constructors
   public ListenerExceptionHandler()
   {
      this( new NdDefaultExceptionListener() );
   }

   /**
    * The listener is required to be non-null, because every exception is handed to it.
    */
   public ListenerExceptionHandler(NdExceptionListener listener)
   {
      NdBaseObject.advAssert( listener != null );

      this.listener = listener;
   }

   // Public Instance Methods (NdRuntimeExceptionHandler)
   public void handleRuntimeException(RuntimeException e,
                                      Runnable runnable)
   {
      // The runnable is ignored; the event only records the current thread and the exception.
      listener.onException( new NdExceptionEvent( Thread.currentThread(), e ) );
   }

   // Private Instance Variables
   private NdExceptionListener listener;
}
