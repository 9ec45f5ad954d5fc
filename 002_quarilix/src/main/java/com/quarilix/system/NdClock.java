package com.quarilix.system;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;

/**
 *  This class manages the current system time, and updates it in a separate
 *  thread.
 *
 */
public class NdClock
    implements java.lang.Runnable, java.io.Serializable,
               com.quarilix.util.NdSupportJavaClass, java.lang.Cloneable {
    /**
     *  serialVersionUID for serialization.
     */
    static final long serialVersionUID = 8522343480456949017L;
    
    /**
     * This is the basic constructor for a clock.
     *
     * @param calendar NdCalendar to use for date and time.
     */
    public NdClock(NdCalendar calendar) {
        // The calendar must be set before the timestamps are read, since setCalendarDateTime
        // queries it for the current time.
        running      = false;
        thread       = null;
        propertySupport = new java.beans.PropertyChangeSupport(this);

        setCalendarDateTime(calendar);
        initStopSignal();
    }

    /**
     * This method is used to construct a clock at time of creation that 
     * have its timings generated in a separate thread.
     *
     * @param calendar NdCalendar to use for date and time.
     * @param wakeupInterval the time in milliseconds between timestamp updates
     */
    public NdClock(NdCalendar calendar, long wakeupInterval) {
        this(calendar);
		heartbeatMillis = wakeupInterval;
        // The thread starts only when the interval is positive; an interval of zero or less leaves
        // the clock unticking.
        startThread();
    }
    
    /**
     *  clones this clock.
     * 
     *  @return the clone of this clock.
     *
     *  @exception CloneNotSupportedException NdClock can always be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // Stops this clock's thread first so the shallow copy does not share a live thread; an
            // interruption while waiting is ignored and cloning proceeds.
            abortRunning(true);	//stops the current thread.
        } catch(InterruptedException x) {
        }
        NdClock clone = (NdClock)super.clone();
        clone.setCalendarDateTime((NdCalendar)calendar.clone());
        clone.timeAdjusted    = timeAdjusted;
        if (baseTimestamp != null) {
            clone.baseTimestamp   = (NdTimestamp)baseTimestamp.clone();
        }
        if (resetBase != null) {
            clone.resetBase         = (NdTimestamp)resetBase.clone();
        }

        // The copy gets its own listener support, lock, semaphore and thread; sharing them would
        // let one clock fire or wake the other.
        clone.propertySupport = new java.beans.PropertyChangeSupport(clone);
        clone.waitLock   = new WaitLock();
        clone.thread     = null;
        clone.stopSignal = null;

        clone.initStopSignal();
        clone.startThread();	//start the new clock's thread.
        // Restarts the thread stopped above, since abortRunning cleared the running flag.
        this.startThread();		//restarts this clock's thread.
        return clone;
    }

    /**
     * @param calendar calendar this clock should use for determining current time.
     */
    public void setCalendarDateTime(NdCalendar calendar) {
        this.calendar = calendar;

        // The timestamp, time and date are each read separately from the calendar, so they can
        // straddle a tick boundary.
        currentTimestamp = nowTimestamp();
        currentTime      = resolveTime(null);
        currentDate      = resolveDate(null);
    }

    private NdTime resolveTime(NdTimestamp ts) {
        return (ts == null? calendar.currentTime(true) : ts.getTime());
    }
    private NdDate resolveDate(NdTimestamp ts) {
        return (ts == null? calendar.currentDate(): ts.getDate());
    }

    private NdTimestamp nowTimestamp() {
        return calendar.currentTimestamp(true);
    }

    private void initStopSignal() {
        stopSignal = new NdSemaphore(0);
    }

    private void handleTickException(RuntimeException x) {
        if (runtimeExceptionHandler == null) {
            running = false;
            return;
        }
        runtimeExceptionHandler.handleRuntimeException(x, this);
    }

    /**
     * Does nothing if already running, so repeated calls never start a second thread.
     */
    private void startThread() {
        if (running) {
            return;
        }
        // A heartbeat of zero means the clock is updated only by explicit calls.
        if (heartbeatMillis > 0) {
            thread  = new Thread(this);
            running = true;
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * @return the current date of this clock
     */
    public NdDate getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(NdDate date) {
        applyTimestamp(new NdTimestamp(date, currentTime, true));
    }

    /**
     * @return the current time of this clock
     */
    public NdTime getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(NdTime time) {
        applyTimestamp(new NdTimestamp(currentDate, time, true));
    }

    /**
     * @return the current timestamp
     */
    public NdTimestamp getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(NdTimestamp ts) {
        applyTimestamp(ts);
    }

    public String timestamp()
    {
        return ("" + currentTimestamp);
    }
    
    public String heartbeat()
    {
        return ("" + heartbeatMillis + " ms");
    }

    /**
     * A negative interval is rejected and returns false, but the thread is still restarted below
     * if stopped.
     */
    public boolean setHeartbeat(long interval) {
        boolean rc = true;
        if (interval < 0) {
            rc = false;
        } else {
            heartbeatMillis = interval;
        }
        if (isRunning()) {
            // An interval of zero stops the thread and waits for it to exit.
            if (interval == 0) {
                try {
                    stopRunning(true);
                } catch(InterruptedException x) {
                    throw new com.quarilix.util.NdWrappedRuntimeException(x);
                }
            } else {
                // Stopping waits for the current run loop to end; startThread below then starts a
                // fresh thread with the new interval.
                try {
                    stopRunning(true);
                } catch(InterruptedException x) {
                    throw new com.quarilix.util.NdWrappedRuntimeException(x);
                }
            }
        }
        startThread();
        return rc;
    }

    /**
     * resets the clock to the given timestamp, date or time.  A date alone
     * keeps the current time, a time alone keeps the current date.
     *
     * @param newClockTS timestamp to reset clock to
     */
    public synchronized void resetClock(String newClockTS) {
        // Tries a full timestamp, then a date alone, then a time alone; the first that parses
        // wins.
        NdTimestamp parsed = calendar.tryParseTimestamp(newClockTS);
        if (parsed == null) {
            NdDate onlyDate = calendar.tryParseDate(newClockTS);
            if (onlyDate != null) {
                parsed = new NdTimestamp(onlyDate, getCurrentTime(), true);
            }
        }
        if (parsed == null) {
            NdTime onlyTime = calendar.tryParseTime(newClockTS);
            if (onlyTime != null) {
                parsed = new NdTimestamp(getCurrentDate(), onlyTime, true);
            }
        }
        if (parsed == null) {
            throw new RuntimeException(NdStrings.formatWithArg("InvalidDateFormat", newClockTS));
        }
        // The first reset records the real time at which the adjustment began.
        if (!timeAdjusted) {
            resetBase     = nowTimestamp();
            timeAdjusted  = true;
        } else {
            // Later resets advance resetBase by the real time elapsed since it was set, and clear
            // baseTimestamp so the next applied timestamp becomes the new base.
            resetBase.add(nowTimestamp().subtractInMilliseconds(resetBase));
            baseTimestamp = null;
        }
        applyTimestamp(parsed);
    }

    /**
     *  Updates the clock to the current calendar time.
     */
    public synchronized void updateClock() {
        applyTimestamp(nowTimestamp());
    }
    
    /**
     *  updates timings looking at the new time zone.  Raises
     *  a RuntimeException on any error.  Example timeZone = "GMT"
     * 
     *  @param timeZone the timezone as a String.
     *
     *  @exception RuntimeException on error.
     */
    public void resetTimeZone(String timeZone) throws RuntimeException {
        calendar.setDefaultTimeZoneFromString(timeZone);
        updateClock();
    }

    /**
     * While adjusted, the shown time is baseTimestamp plus the real time since resetBase; e.g. a
     * reset to 12:00 followed 5000 ms later by a tick shows 12:00:05.
     */
    private synchronized void applyTimestamp(NdTimestamp newTS) {
        NdTimestamp oldTS = currentTimestamp;
        if (timeAdjusted) {
            NdDuration d = null;
            if (baseTimestamp == null) {
                // The first timestamp after a reset becomes the base, with a zero offset.
                baseTimestamp = newTS;
                d             = new NdDuration(calendar, 16, 0L);
            } else {
                d = newTS.subtractInMilliseconds(resetBase);
            }
            newTS            = baseTimestamp.add(d);
            currentTimestamp = newTS;
        } else {
            currentTimestamp = newTS;
        }
        currentTime = resolveTime(newTS);
        currentDate = resolveDate(newTS);
        // Listeners are notified with the previous timestamp, so oldTS must have been set before
        // this call.
        firePropertyChanges(oldTS);
    }

    private synchronized void firePropertyChanges(NdTimestamp oldTS) {
        propertySupport.firePropertyChange("currentDate", oldTS.getDate(), currentDate);
        propertySupport.firePropertyChange("currentTime", oldTS.getTime(), currentTime);
        propertySupport.firePropertyChange("currentTimestamp", oldTS, currentTimestamp);
    }

    /**
     * Add a PropertyChangeListener that is notified of changes to the
     * current date, time and timestamp.
     *
     * @param listener listens for property changes
     */
    public synchronized void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener.
     *
     * @param listener listens for property changes
     */
    public synchronized void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }

    public void start() {
        startThread();
    }

    /**
     * The thread that underlies this clock.  It just updates the current time.
     */
    public void run() {
        // The running flag is read without a lock, so a stop request is seen only after the
        // current wait ends.
        while (running) {
            synchronized (waitLock) {
        try {
                    waitLock.wait(heartbeatMillis);
                } catch (java.lang.InterruptedException ix) {
                    // An interrupt, from stopRunning, abortRunning or setHeartbeat, ends the loop.
                    running = false;
                } catch (RuntimeException x) {
                    running = false;
                    handleTickException(x);
                }
            }
            if (running) {
                try {
                    applyTimestamp(nowTimestamp());
                } catch (RuntimeException x) {
                    // A wrapped InterruptedException from the update also stops the clock; other
                    // errors go to the handler and the loop continues.
                    if (com.quarilix.util.
                        NdWrappedExceptionSupport.getOriginalSourceThrowable(x) 
                        instanceof InterruptedException) { 
                        running = false;
                    } else {
                        handleTickException(x);
                    }
                }
            }
        }
        
        try {
            // Releasing the semaphore unblocks a stopRunning(true) or abortRunning(true) caller
            // waiting for this thread to finish.
            if (thread == Thread.currentThread()) {
                thread = null;
            }
            stopSignal.release();
        } catch(RuntimeException x) {
            runtimeExceptionHandler.handleRuntimeException(x, this);
        }
    }

    /**
     * Terminate thread and release it.
     */
    public void stopRunning(boolean wait) throws InterruptedException
    {
        // Unlike abortRunning, this returns at once when not running, so it never blocks on the
        // semaphore.
        if ((! running)) return;
        running = false;

        if (!wait || thread == null) {
            // just set flag
        } else {
            thread.interrupt();
            // Blocks until run releases the semaphore on exit.
            stopSignal.acquire();
        }
    }

    public void stopRunning() throws InterruptedException
    {
        running = false;
    }

    public void abortRunning(boolean wait) throws InterruptedException
    {
        running = false;

        if (!wait || thread == null) {
            // just set flag
        } else {
            thread.interrupt();
            stopSignal.acquire();
        }
    }

    public void abortRunning() throws InterruptedException
    {
        running = false;
    }
    
    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
        runtimeExceptionHandler = handler;
    }

    /**
     * can be logically overriden in sub classes to provide
     * hook prior to running.
     * default implementation does nothing.
     */
    public void notifyBeginRun() {
        ;
    }
    
    /**
     * can be logically overriden in sub classes to provide
     * hook after running.  default implementation does nothing.
     */
    public void notifyEndRun() {
        ;
    }
    
    public synchronized boolean isRunning() {
        // Both checks are needed, since the flag is cleared before the thread reference.
        return (running && thread != null);
    }
    
    private void writeObject(java.io.ObjectOutputStream out)
                                        throws java.io.IOException,
                                               InterruptedException {
        // The thread is stopped before writing so the state does not change while it is being
        // serialized.
        boolean wasRunning = isRunning();
        stopRunning(true);
        try {
            com.quarilix.objects.dotnet.NdDotNETLib.defaultWriteObjectHelper(out, this);
        } finally {
            if (wasRunning) {
                startThread();
            }
        }
    }

    private void readObject(java.io.ObjectInputStream in)
                               throws java.io.IOException,
                                      java.lang.ClassNotFoundException {
        com.quarilix.objects.dotnet.NdDotNETLib.defaultReadObjectHelper(in, this);
        // Transient members are rebuilt here because serialization does not restore them.
        propertySupport  = new java.beans.PropertyChangeSupport(this);
        waitLock   = new WaitLock();
        // The calendar is not serialized; a clock read back uses one in the system time zone.
        setCalendarDateTime(new NdCalendar());
        initStopSignal();
        // Restarts the thread only if the restored heartbeat is positive.
        startThread();
    }
    
    private static class WaitLock {
    }
    
    private transient WaitLock        waitLock = new WaitLock();
    private transient NdTimestamp     currentTimestamp;
    private transient NdTime          currentTime;
    private transient NdDate          currentDate;
    private           boolean         running;
	private           long            heartbeatMillis = 0L;
    private           boolean         timeAdjusted  = false;
    private           NdTimestamp     baseTimestamp;
    private           NdTimestamp     resetBase;
    private           NdRuntimeExceptionHandler runtimeExceptionHandler;
    private transient NdCalendar      calendar;
    private transient NdSemaphore     stopSignal;
    private transient Thread          thread;
    private transient java.beans.PropertyChangeSupport propertySupport;
}
