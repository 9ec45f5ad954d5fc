package com.quarilix.util;

/**
 * Subclasses supply the time source; this base class handles pausing, and only the outermost pause
 * and resume count.
 */
public abstract class NdCounterBase implements NdCounter
{
      /** 
      * Construct a free-standing counter.
      **/
      protected NdCounterBase() {}

      /**
      * Returns the current raw time value of the counter source.
      **/
      protected abstract long getCurrentTimeInternal();

      /**
      * Returns the elapsed count since the start, excluding paused time.
      **/
      public final synchronized long getCurrentCount()
      {
         // While paused, the count stays frozen at the moment of pausing; zero means running, so a
         // raw time of exactly 0 at pause time is taken as not paused.
         if( pausedTime != 0 )
            return pausedTime-startTime;
         else
            return getCurrentTimeInternal()-startTime;
      }
      
      /**
      * Pause the timer; nested calls only increase the pause depth.
      */
      public final synchronized void pauseTime()
      {
         ++pauseDepth;
         if( pauseDepth > 1 )
            return;
         NdBaseObject.advAssert( pauseDepth == 1 );
         // Only the outermost pause records the time; inner pauses just raise the depth.
         pausedTime = getCurrentTimeInternal();
      }
      
      /**
      * Resume the timer once the outermost pause is ended.
      */
      public final synchronized void resumeTime()
      {
         --pauseDepth;
         if( pauseDepth > 0 )
            return;
         NdBaseObject.advAssert( pauseDepth == 0 );
         // Paused time is added to the start, e.g. start 100, pause at 150, resume at 170 gives
         // start 120, so the count at 170 is 50.
         startTime += (getCurrentTimeInternal()-pausedTime);
         pausedTime = 0;
      }
      
      /**
      * @return information about this counter.
      */
      public abstract NdCounterInfo getCounterInfo();
      
      /**
      * Counter start time.
      **/
      private long startTime = 0;
      
      /**
      * Counter paused time, or zero if timer is currently running.
      **/
      private long pausedTime = 0;
      
      /**
      * Counter pause depth - only the outermost pause and resume
      * affect the timing.
      **/
      private int pauseDepth;
      
} // end Class
