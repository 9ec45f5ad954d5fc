package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * An exception indicating a return value from a method is not valid for the
 * runtime object model.
 */
public class NdIllegalReturnValueException extends NdWrappedException
{
   /** Default constructor. */
   public NdIllegalReturnValueException()
   {
      super();
   }

   /** Constructs an exception based on a string message. */
   public NdIllegalReturnValueException(String message)
   {
      super(message);
   }

   /** Constructs an exception for a throwable target. */
   public NdIllegalReturnValueException(Throwable target)
   {
      super(target);
   }

   /** Constructs an exception for a throwable target and string message. */
   public NdIllegalReturnValueException(String message, Throwable target)
   {
      super(message, target);
   }
}
