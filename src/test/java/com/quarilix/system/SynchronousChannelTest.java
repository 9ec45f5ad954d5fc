package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** Rendezvous channel: abort fails every blocked taker and a put still waiting for a taker. */
class SynchronousChannelTest {
    /** Starts a daemon thread that puts call's result, or what it threw, in outcome[slot], once it waits. */
    static Thread waiting(Object[] outcome, int slot, Callable<Object> call) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                outcome[slot] = call.call();
            } catch (Throwable t) {
                outcome[slot] = t;
            }
        });
        // Daemon, so a thread still blocked after a failed assertion cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        // The call must block: a thread that ends first is TERMINATED and this loop never exits.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10L);
        }
        return thread;
    }

    @Test
    void abortFailsBlockedTakersAndPut() throws Exception {
        NdSynchronousChannel takes = new NdSynchronousChannel();
        NdSynchronousChannel puts = new NdSynchronousChannel();
        Object[] outcome = new Object[3];
        Thread[] threads = {
            waiting(outcome, 0, takes::take),
            waiting(outcome, 1, takes::take),
            waiting(outcome, 2, () -> { puts.put("x"); return "delivered"; })
        };
        // Abort runs only after all three threads wait, so it must wake calls already blocked.
        takes.abort();
        puts.abort();
        for (int i = 0; i < threads.length; i++) {
            // The timeout makes a call that never wakes fail the assertion instead of hanging the
            // test.
            threads[i].join(5000L);
            assertFalse(threads[i].isAlive());
            assertTrue(outcome[i] instanceof NdSynchronousChannelAbortException, String.valueOf(outcome[i]));
        }
    }
}
