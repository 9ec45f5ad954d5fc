package com.quarilix.util;

/**
 * Holds several exceptions reported as one.
 */
public interface NdCompoundException 
{

   /**
    *
    * @return the sub-exceptions held by this NdCompoundException
    */
   Exception[] getExceptions();
   
   /**
    *
    * @return a message covering this NdCompoundException and its
    * sub-exceptions
    */
   String getFullMessage();
   
}
