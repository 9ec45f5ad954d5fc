package com.quarilix.util;

/**
 * A counter source that also provides its own counter information.
 */
public interface NdCounterFactory extends NdCounterInfo
{     
      /**
      * @return a newly created NdCounter.
      */
      public NdCounter newCounter();
} // end Interface NdCounterFactory
