/*
 * Keeps a current date, time and timestamp taken from an NdCalendar and, when the heartbeat is
 * positive, refreshes them from a daemon thread running this object's run loop. Every change
 * passes through applyTimestamp, which also reports the old and new values to property change
 * listeners. After resetClock the clock runs on from the reset time: later readings are the reset
 * time plus the milliseconds elapsed since a base timestamp. Stopping uses the running flag, an
 * interrupt and a zero-permit semaphore that run releases on exit; clone, setHeartbeat and
 * serialization stop the thread and start it again when the heartbeat is still positive.
 */
package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
Encapsulates auto-updating date and time objects.
*
**/
public class NdClock
    implements Runnable, Serializable, NdSupportJavaClass, Cloneable
{
    static final long serialVersionUID = 8522343480456949017L;
    /**
     * Read once at class load from the system property nd.timestampDSTPre76, default false, and
     * passed only to the timestamps that resetClock builds; the date and time setters pass true
     * instead.
     */
    private static final boolean timestampDstPre76;

    static
    {
        timestampDstPre76 = NdSystemProperties.getBooleanSystemProperty("nd.timestampDSTPre76", false);
    }

    /**
     * Monitor the clock thread waits on between ticks; it is private and nothing here notifies it,
     * so each wait lasts the full heartbeat unless the thread is interrupted.
     */
    private transient Object waitLock;
    private transient NdTimestamp currentTimestamp;
    private transient NdTime currentTime;
    private transient NdDate currentDate;
    /**
     * Loop flag for run: set by startThreadIfNeeded, cleared by the stop and abort methods and by
     * run itself on an interrupt or an unhandled failure.
     */
    private boolean running;
    /**
     * Milliseconds between ticks; zero means no thread is started.
     */
    private long heartbeatMs;
    /**
     * True from the first resetClock on; from then applyTimestamp offsets readings instead of
     * taking them as given.
     */
    private boolean baseSet;
    /**
     * Reset time adopted by the first applyTimestamp after a reset; later readings are this value
     * plus the elapsed offset.
     */
    private NdTimestamp pendingTimestamp;
    /**
     * Real time against which the elapsed offset is measured.
     */
    private NdTimestamp baseTimestamp;
    private NdRuntimeExceptionHandler runtimeExceptionHandler;
    /**
     * The transient fields are rebuilt by readObject with a new calendar, lock, semaphore and
     * listener support.
     */
    private transient NdCalendar calendar;
    /**
     * Starts with zero permits, so a stopper's acquire blocks until run releases one on exit.
     */
    private transient NdSemaphore stopSemaphore;
    private transient Thread thread;
    private transient PropertyChangeSupport changeSupport;

    public NdClock(NdCalendar calendar)
    {
        this.waitLock = new Object();
        this.heartbeatMs = 0L;
        this.baseSet = false;
        this.running = false;
        this.thread = null;
        this.changeSupport = new PropertyChangeSupport(this);

        // Fills the three current values from the calendar; no thread starts here because the
        // heartbeat is still zero.
        setCalendarDateTime(calendar);
        initStopSemaphore();
    }

    public NdClock(NdCalendar calendar, long heartbeatMs)
    {
        this(calendar);
        this.heartbeatMs = heartbeatMs;
        // Starts the clock thread at once when heartbeatMs is positive; zero or a negative value
        // leaves the clock still until it is updated by hand.
        startThreadIfNeeded();
    }

    public Object clone() throws CloneNotSupportedException
    {
        try
        {
            // Stops this clock's thread first so that super.clone copies running as false; an
            // interrupt while waiting is ignored.
            abortRunning(true);
        }
        catch (InterruptedException e)
        {
        }
        NdClock clone = (NdClock)super.clone();
        // The clone gets its own copy of the calendar and fresh current values, while the reset
        // state copied below keeps the same offset.
        clone.setCalendarDateTime((NdCalendar)this.calendar.clone());
        clone.baseSet = baseSet;
        if (pendingTimestamp != null)
            clone.pendingTimestamp = (NdTimestamp)pendingTimestamp.clone();
        if (baseTimestamp != null)
            clone.baseTimestamp = (NdTimestamp)baseTimestamp.clone();

        // Lock, semaphore and listener support must not be shared with the original, so they are
        // replaced before either thread starts.
        clone.changeSupport = new PropertyChangeSupport(clone);
        clone.waitLock = new Object();
        clone.thread = null;
        clone.stopSemaphore = null;

        clone.initStopSemaphore();
        // Each clock restarts only if its heartbeat is positive; the original's thread was stopped
        // by the abort above.
        clone.startThreadIfNeeded();
        startThreadIfNeeded();
        return clone;
    }

    public void setCalendarDateTime(NdCalendar calendar)
    {
        // The calendar must be set first, since the three reads below take their values from it.
        this.calendar = calendar;
        this.currentTimestamp = nowTimestamp();
        this.currentTime = timeOf(null);
        this.currentDate = dateOf(null);
    }

    private NdTime timeOf(NdTimestamp timestamp)
    {
        // A null timestamp means read the time straight from the calendar; otherwise the time part
        // of the given timestamp is used.
        return (timestamp == null) ? calendar.currentTime(true) : timestamp.getTime();
    }

    private NdDate dateOf(NdTimestamp timestamp)
    {
        return (timestamp == null) ? calendar.currentDate() : timestamp.getDate();
    }

    private NdTimestamp nowTimestamp()
    {
        return calendar.currentTimestamp(true);
    }

    private void initStopSemaphore()
    {
        stopSemaphore = new NdSemaphore(0);
    }

    private void startThreadIfNeeded()
    {
        // Returns early while a thread is flagged as running, so repeated calls never start a
        // second thread.
        if (running)
            return;
        if (heartbeatMs > 0L)
        {
            thread = new Thread(this);
            // The flag is set before start so the new thread's loop does not exit at once; as a
            // daemon thread it does not by itself keep the JVM alive.
            running = true;
            thread.setDaemon(true);
            thread.start();
        }
    }

    public NdDate getCurrentDate()
    {
        return currentDate;
    }

    public void setCurrentDate(NdDate currentDate)
    {
        // Combines the new date with the current time; while baseSet is true the value only takes
        // effect through the offset rule in applyTimestamp.
        applyTimestamp(new NdTimestamp(currentDate, currentTime, true));
    }

    public NdTime getCurrentTime()
    {
        return currentTime;
    }

    public void setCurrentTime(NdTime currentTime)
    {
        applyTimestamp(new NdTimestamp(currentDate, currentTime, true));
    }

    public NdTimestamp getCurrentTimestamp()
    {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(NdTimestamp currentTimestamp)
    {
        applyTimestamp(currentTimestamp);
    }

    public String timestamp()
    {
        return currentTimestamp + "";
    }

    public String heartbeat()
    {
        return heartbeatMs + " ms";
    }

    /**
     * Returns false for a negative value and keeps the old heartbeat. Zero stops a running thread;
     * any other value restarts it with the new heartbeat.
     */
    public boolean setHeartbeat(long heartbeatMs)
    {
        boolean returnVal;
        returnVal = true;
        if(heartbeatMs < 0L)
            returnVal = false;
        else
            this.heartbeatMs = heartbeatMs;
        // The stop step runs only for an accepted value on a live thread; for zero,
        // startThreadIfNeeded below then does nothing and the clock stays stopped. For example,
        // setHeartbeat(500) on a clock ticking every 1000 ms waits for the old thread to end, then
        // starts one ticking every 500 ms.
        if(returnVal && isRunning())
        {
            if(heartbeatMs == 0L)
            {
                try
                {
                    stopRunning(true);
                }
                catch(InterruptedException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
            else
            {
                // Waits for run to leave its loop; startThreadIfNeeded below then starts a
                // new thread with the new heartbeat.
                try
                {
                    stopRunning(true);
                }
                catch(InterruptedException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        }
        startThreadIfNeeded();
        return returnVal;
    }

    public synchronized void resetClock(String newDateTime)
    {
        NdDate newDate;
        NdTime newTime;
        newDate = null;
        newTime = null;

        // Tries three forms in turn: a full timestamp, then a date that keeps the current time,
        // then a time that keeps the current date. For example, input that parses only as a time
        // moves the clock to that time on the current date.
        NdTimestamp newTimestamp = calendar.tryParseTimestamp(newDateTime);
        if (newTimestamp == null && (newDate = calendar.tryParseDate(newDateTime)) != null)
        {
            newTimestamp = new NdTimestamp(newDate, getCurrentTime(), timestampDstPre76);
        }
        if (newTimestamp == null && (newTime = calendar.tryParseTime(newDateTime)) != null)
        {
            newTimestamp = new NdTimestamp(getCurrentDate(), newTime, timestampDstPre76);
        }

        // Input matching none of the three forms raises a RuntimeException with the localized
        // InvalidDateFormat message and leaves the clock unchanged.
        if (newTimestamp == null)
            throw new RuntimeException(NdStrings.formatWithArg("InvalidDateFormat", newDateTime));
        // The first reset records the real time as base; later resets pass the milliseconds
        // elapsed since the base to baseTimestamp.add and clear pendingTimestamp, so the next
        // applyTimestamp adopts the new time with zero offset.
        if(!baseSet)
        {
            baseTimestamp = nowTimestamp();
            baseSet = true;
        } else
        {
            baseTimestamp.add(nowTimestamp().subtractInMilliseconds(baseTimestamp));
            pendingTimestamp = null;
        }
        applyTimestamp(newTimestamp);
    }

    public synchronized void updateClock()
    {
        // After a reset this yields the reset time plus the elapsed milliseconds rather than the
        // real time.
        applyTimestamp(nowTimestamp());
    }

    public void resetTimeZone(String newTimeZone)
        throws RuntimeException
    {
        // The zone changes first so that the update reads the time in the new zone and listeners
        // see the shift.
        calendar.setDefaultTimeZoneFromString(newTimeZone);
        updateClock();
    }

    private synchronized void applyTimestamp(NdTimestamp newTimestamp)
    {
        NdTimestamp oldTimestamp=currentTimestamp;
        // Without a reset the given timestamp becomes current. After resetClock to R at real time
        // T0, the base is T0: the first call sets pending to R with zero offset, so current is R;
        // a tick at T0 plus 1000 ms gives an offset of 1000 ms from the base, so current becomes R
        // plus 1000 ms.
        if (baseSet)
        {
            NdDuration offset;
            if(pendingTimestamp == null)
            {
                pendingTimestamp = newTimestamp;
                offset = new NdDuration(calendar, 16, 0L);
            }
            else
            {
                offset = newTimestamp.subtractInMilliseconds(baseTimestamp);
            }
            currentTimestamp = pendingTimestamp.add(offset);
        }
        else
        {
            currentTimestamp = newTimestamp;
        }
        // Date and time are taken from the stored timestamp so all three values agree before the
        // listeners run.
        currentTime = timeOf(currentTimestamp);
        currentDate = dateOf(currentTimestamp);
        firePropertyChanges(oldTimestamp);
    }

    private synchronized void firePropertyChanges(NdTimestamp oldTimestamp)
    {
        // Fires currentDate, currentTime and currentTimestamp in that order; PropertyChangeSupport
        // skips an event whose old and new values are equal and non-null.
        changeSupport.firePropertyChange("currentDate", oldTimestamp.getDate(), this.currentDate);
        changeSupport.firePropertyChange("currentTime", oldTimestamp.getTime(), this.currentTime);
        changeSupport.firePropertyChange("currentTimestamp", oldTimestamp, this.currentTimestamp);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Does nothing if a thread is already running or the heartbeat is zero.
     */
    public void start()
    {
        startThreadIfNeeded();
    }

    public void run()
    {
        // Each pass sleeps up to heartbeatMs on waitLock, then refreshes the clock from the
        // calendar; the loop ends once running is false.
        while (running)
        {
            synchronized(waitLock)
            {
                try
                {
                    waitLock.wait(heartbeatMs);
                }
                catch (InterruptedException e)
                {
                    // An interrupt from stopRunning or abortRunning cuts the wait short and ends
                    // the loop.
                    running = false;
                }
                catch (RuntimeException e)
                {
                    running = false;
                    runtimeExceptionHandler.handleRuntimeException(e, this);
                }
            }
            // Skips the refresh when a stop arrived during the wait.
            if (!running)
                continue;
            try
            {
                applyTimestamp(nowTimestamp());
            }
            catch (RuntimeException runtimeException)
            {
                // A failure caused by an interrupt ends the loop; other failures go to the handler
                // if one is set and the loop goes on, otherwise the loop ends.
                if (NdWrappedExceptionSupport.getOriginalSourceThrowable(runtimeException) instanceof InterruptedException)
                    running = false;
                else if (runtimeExceptionHandler != null)
                    runtimeExceptionHandler.handleRuntimeException(runtimeException, this);
                else
                    running = false;
            }
        }

        try
        {
            // Releasing the semaphore wakes a stopRunning or abortRunning caller that is waiting
            // for this thread to finish. A thread started since then is not cleared.
            if (thread == Thread.currentThread())
                thread = null;
            stopSemaphore.release();
        }
        catch (RuntimeException runtimeException)
        {
            runtimeExceptionHandler.handleRuntimeException(runtimeException, this);
        }
    }

    public void stopRunning(boolean waitForStop)
        throws InterruptedException
    {
        // Returns at once if the flag is already clear; otherwise the interrupt cuts the heartbeat
        // wait short and acquire blocks until run releases the semaphore on exit.
        if(!running)
            return;
        running = false;
        if(waitForStop && thread != null)
        {
            thread.interrupt();
            stopSemaphore.acquire();
        }
    }

    public void stopRunning()
    {
        // Only clears the flag; the thread ends after its current wait, up to one heartbeat later.
        running = false;
    }

    public void abortRunning(boolean waitForStop)
        throws InterruptedException
    {
        // Unlike stopRunning(boolean), this clears the flag and waits even if the flag was already
        // clear, as long as a thread reference is still set.
        running = false;
        if(waitForStop && thread != null)
        {
            thread.interrupt();
            stopSemaphore.acquire();
        }
    }

    public void abortRunning()
    {
        running = false;
    }

    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler runtimeExceptionHandler)
    {
        this.runtimeExceptionHandler = runtimeExceptionHandler;
    }

    public void notifyBeginRun()
    {
    }

    public void notifyEndRun()
    {
    }

    public synchronized boolean isRunning()
    {
        // Needs both the flag and a thread reference; run clears the reference when it exits.
        return running && thread != null;
    }

    private void writeObject(ObjectOutputStream txStream)
        throws IOException, InterruptedException
    {
        // Stops the thread before writing; the running flag is written as false. A clock that was
        // running starts again once written.
        boolean wasRunning = isRunning();
        stopRunning(true);
        try
        {
            NdDotNETLib.defaultWriteObjectHelper(txStream, this);
        }
        finally
        {
            if (wasRunning)
                startThreadIfNeeded();
        }
    }

    private void readObject(ObjectInputStream rxStream)
        throws IOException, ClassNotFoundException
    {
        // Restores the non-transient fields, then rebuilds the transient ones; startThreadIfNeeded
        // restarts the thread only when the restored heartbeat is positive and the restored flag
        // is false.
        NdDotNETLib.defaultReadObjectHelper(rxStream, this);
        this.changeSupport = new PropertyChangeSupport(this);
        this.waitLock = new Object();
        // The calendar is not serialized; a clock read back uses one in the system time zone.
        setCalendarDateTime(new NdCalendar());
        initStopSemaphore();
        startThreadIfNeeded();
    }

}
