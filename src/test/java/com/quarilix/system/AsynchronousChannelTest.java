package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The channel factory's asynchronous channel: order, poll timeout, abort (issue 28). */
class AsynchronousChannelTest {
    @Test
    void givesBackInOrderTimesOutAndAbortWakesTaker() throws Exception {
        NdAsynchronousChannel channel = NdChannelFactory.newNdAsynchronousChannel();
        channel.put("a");
        channel.put("b");
        channel.put("c");
        assertEquals("a", channel.take());
        assertEquals("b", channel.take());
        assertEquals("c", channel.poll(100L));
        assertNull(channel.poll(100L));

        Object[] outcome = new Object[1];
        Thread taker = new Thread(() -> {
            try {
                outcome[0] = channel.take();
            } catch (Throwable t) {
                outcome[0] = t;
            }
        });
        taker.start();
        while (channel.getWaitingForTake() == 0) {
            Thread.sleep(10L);
        }
        channel.abort();
        taker.join(5000L);
        assertFalse(taker.isAlive());
        assertTrue(outcome[0] instanceof NdAsynchronousChannelAbortException);
        assertEquals(NdAsynchronousChannelAbortException.ABORT_ALL,
            ((NdAsynchronousChannelAbortException) outcome[0]).getAbortType());
    }
}
