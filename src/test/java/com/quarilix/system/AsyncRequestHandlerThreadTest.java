/*
 * Keeps the handler thread busy on one request while two threads each call stopRunning(true). Once
 * both are blocked, the request is allowed to finish and each stopper must end within five
 * seconds.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** Request handler thread: every caller that stops it with wait returns once it has ended. */
class AsyncRequestHandlerThreadTest {
    @Test
    void everyWaitingStopReturns() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // processRequest is overridden to signal that it has started and then block until
        // released, which holds the handler busy.
        NdAsyncRequestHandlerThread handler = new NdAsyncRequestHandlerThread(null, "handler") {
            public void processRequest(Object request) {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // An interrupt is rethrown rather than ignored, so the handler does not go on
                    // as if the request had finished normally.
                    throw new IllegalStateException(e);
                }
            }
        };
        handler.setDaemon(true);
        handler.start();
        handler.postRequest("work");
        // The stoppers start only after the handler is inside processRequest, so both stop
        // requests arrive while it is busy.
        busy.await();
        Thread[] stoppers = new Thread[2];
        for (int i = 0; i < stoppers.length; i++) {
            stoppers[i] = new Thread(() -> {
                try {
                    handler.stopRunning(true);
                } catch (InterruptedException e) {
                    // ends the stopper
                }
            });
            stoppers[i].setDaemon(true);
            stoppers[i].start();
        }
        for (Thread stopper : stoppers) {
            // Waits until each stopper is blocked in stopRunning; a stopper in TIMED_WAITING
            // instead would keep this loop spinning.
            while (stopper.getState() != Thread.State.WAITING) {
                Thread.sleep(10L);
            }
        }
        // Lets the request finish, after which both waiting stoppers should be woken.
        release.countDown();
        for (Thread stopper : stoppers) {
            // The join timeout keeps the test from hanging, and isAlive decides the outcome.
            stopper.join(5000L);
            assertFalse(stopper.isAlive());
        }
    }
}
