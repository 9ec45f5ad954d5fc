/*
 * Adapts java.lang.Thread to the NdNativeThread interface. Each newNativeThread overload funnels
 * into createThread, the one method a subclass overrides; here the stack size is ignored and a
 * PlainThread is built, named only when a name is given. currentThread wraps the running thread in
 * a new wrapper on each call, so wrappers must be compared with equals, which matches any
 * NdNativeThread whose getNativeThread is the same Thread object.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public class NdNativeJavaThreadFactory
    implements NdNativeThreadFactory {

    public NdNativeThread newNativeThread(final Runnable runnable) {
        return createThread(runnable, null, 0);
    }

    public NdNativeThread newNativeThread(final Runnable runnable, final long stackSizeBytes) {
        return createThread(runnable, null, stackSizeBytes);
    }

    public NdNativeThread newNativeThread(final Runnable runnable, final String threadName) {
        return createThread(runnable, threadName, 0);
    }

    public NdNativeThread newNativeThread(final Runnable runnable,
                                          final String threadName,
                                          final long stackSizeBytes) {
        return createThread(runnable, threadName, stackSizeBytes);
    }

    /**
     * stackSizeBytes is unused here; a null name selects the Thread constructor that assigns a
     * default name.
     */
    protected NdNativeThread createThread(Runnable runnable,
                                          String threadName,
                                          long stackSizeBytes) {
        if (threadName == null) {
            return new PlainThread(runnable);
        }

        return new PlainThread(runnable, threadName);
    }

    /**
     * Two calls give distinct wrapper objects that are still equal, and hashCode delegates to the
     * Thread, so equal wrappers hash alike.
     */
    public NdNativeThread currentThread() {
        return new CurrentThreadWrapper(Thread.currentThread());
    }

    private final static class CurrentThreadWrapper
        implements NdNativeThread {

        private final Thread thread;

        CurrentThreadWrapper(final Thread thread) {
            this.thread = thread;
        }

        public int hashCode() {
            return CurrentThreadWrapper.this.thread.hashCode();
        }

        /**
         * Equality rests on NdBaseObject.areIdentical between the other side's getNativeThread and
         * the wrapped Thread, so a wrapper can equal a PlainThread or StackSizedThread for the
         * same thread.
         */
        public boolean equals(final Object object) {
            boolean areEqual = false;

            if (object instanceof NdNativeThread) {
                areEqual = NdBaseObject.areIdentical(
                    ((NdNativeThread) object).getNativeThread(),
                    CurrentThreadWrapper.this.thread
                );
            }

            return areEqual;
        }

        public void start() {
            CurrentThreadWrapper.this.thread.start();
        }

        public void join() throws InterruptedException {
            CurrentThreadWrapper.this.thread.join();
        }

        public void setDaemon(final boolean daemon) {
            CurrentThreadWrapper.this.thread.setDaemon(daemon);
        }

        public void interrupt() {
            CurrentThreadWrapper.this.thread.interrupt();
        }

        public Object getNativeThread() {
            return CurrentThreadWrapper.this.thread;
        }
    }

    /**
     * Is its own native thread: getNativeThread returns this, and hashCode stays Thread's own, the
     * same value a wrapper around this thread delegates to.
     */
    private final static class PlainThread
        extends Thread
        implements NdNativeThread {

        public PlainThread(final Runnable runnable) {
            super(runnable);
        }

        public PlainThread(final Runnable runnable, final String threadName) {
            super(runnable, threadName);
        }

        public boolean equals(final Object object) {
            boolean areEqual = false;

            if (object instanceof NdNativeThread) {
                areEqual = NdBaseObject.areIdentical(
                    ((NdNativeThread) object).getNativeThread(),
                    PlainThread.this
                );
            }

            return areEqual;
        }

        public Object getNativeThread() {
            return PlainThread.this;
        }
    }
}
