/*
 * Extends the plain thread factory so that a positive stack size yields a thread built with that
 * size, placed in its own new thread group. A size of zero or less falls back to the parent's
 * plain thread, which ignores the size.
 */
package com.quarilix.system;

import com.quarilix.util.NdBaseObject;

public final class NdNativeJava5ThreadFactory
    extends NdNativeJavaThreadFactory {

    protected NdNativeThread createThread(Runnable runnable,
                                          String threadName,
                                          long stackSizeBytes) {
        // Only a positive size reaches the Thread constructor; the parent's newNativeThread
        // overloads without a size pass 0 and so take the parent path.
        if (stackSizeBytes > 0) {
            return new StackSizedThread(runnable,
                                        threadName,
                                        stackSizeBytes);
        }

        return super.createThread(runnable, threadName, stackSizeBytes);
    }

    private final static class StackSizedThread
        extends Thread
        implements NdNativeThread {

        public StackSizedThread(Runnable runnable,
                                String threadName,
                                long stackSizeBytes) {
            // A fresh ThreadGroup is made for each thread, and a null name becomes a fixed default
            // because Thread rejects a null name.
            super(new ThreadGroup("StackSizeThread"),
                  runnable,
                  (threadName != null) ? threadName : "StackSizeThread",
                  stackSizeBytes);
        }

        public boolean equals(final Object object) {
            boolean areEqual = false;

            if (object instanceof NdNativeThread) {
                areEqual = NdBaseObject.areIdentical(
                    ((NdNativeThread) object).getNativeThread(),
                    StackSizedThread.this
                );
            }

            return areEqual;
        }

        public Object getNativeThread() {
            return StackSizedThread.this;
        }
    }
}
