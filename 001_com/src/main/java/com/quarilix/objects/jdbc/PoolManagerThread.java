package com.quarilix.objects.jdbc;

/**
 * This thread runs in the background and periodically asks the pool
 * to clean itself up.
 * Note: This is not part of the public API.
 *
 */
class PoolManagerThread extends Thread
{
  PoolManagerThread(NdDbDefConnectionPool pool)
  {
    super();

    this.pool = pool;
    // The period is read once here; later changes arrive through setHeartBeat.
    this.heartBeat = pool.getManagementThreadHeartBeat();
    this.lock = new Object();

    this.running = true;
    // The thread starts inside the constructor, so run may begin before this constructor returns.
    start();

    return;
  }

  public void run()
  {
    while(running)
    {
      try
      {
        long heartBeat = 0;
        synchronized(this)
        {
          // The period is read under the object monitor so a change from setHeartBeat is seen; a
          // value of 0 makes wait block until notify.
          heartBeat = this.heartBeat;
        }
        synchronized(lock)
        {
          if(running)
            lock.wait(heartBeat);
        }
        // Checked again after waking so a thread stopped during the wait does not clean the pool
        // once more.
        if(running)
          pool.cleanUpPool();
      }
      catch(Exception e)
      {
        // Exceptions are logged and the loop goes on, so one failed cleanup does not stop later
        // ones.
        DbLogger.log(logPrefix +
                     NdStrings.format("ExceptionInManagementThread", e));
      }
    }
  }

  void setHeartBeat(long heartBeat)
  {
    synchronized(this)
    {
      this.heartBeat = heartBeat;
    }

    return;
  }

  void stopThread()
  {
    // The running flag is cleared under lock and the waiting thread is woken so it stops promptly.
    synchronized(lock)
    {
      running = false;
      lock.notifyAll();
    }
  }

  private static String logPrefix = "DbDefConnectionPool._PoolManager: ";

  private Object lock;
  private volatile boolean running;
  private NdDbDefConnectionPool pool;
  private long heartBeat;
}
