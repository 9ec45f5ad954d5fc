package com.quarilix.util;

/**
* A counter that can be paused and resumed.
**/
public interface NdCounter 
{

      /**
      * Returns the current count, excluding the time spent paused.
      */
      public long getCurrentCount();
      
      /**
      * Pauses the counter.
      */
      public void pauseTime();
      
      /**
      * Resumes the counter.
      */
      public void resumeTime();
      
      /**
      * @return information about this counter.
      */
      public NdCounterInfo getCounterInfo();

} // end Interface
