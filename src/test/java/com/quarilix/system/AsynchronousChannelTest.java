/*
 * Tests the asynchronous channel from NdChannelFactory: values come out of take and poll in the
 * order they were put, poll returns null on an empty channel once its time limit passes, abort
 * wakes a blocked taker with an ABORT_ALL abort exception, and a single put reaches both a waiting
 * get and a waiting take.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The channel factory's asynchronous channel: order, poll timeout, abort. */
class AsynchronousChannelTest {
    @Test
    void givesBackInOrderTimesOutAndAbortWakesTaker() throws Exception {
        NdAsynchronousChannel channel = NdChannelFactory.newNdAsynchronousChannel();
        channel.put("a");
        channel.put("b");
        channel.put("c");
        assertEquals("a", channel.take());
        assertEquals("b", channel.take());
        // The 100 ms limit does not matter here, since the third value is already waiting.
        assertEquals("c", channel.poll(100L));
        // The channel is empty now, so poll gives null after about 100 ms.
        assertNull(channel.poll(100L));

        Object[] outcome = new Object[1];
        // The shared helper returns once the thread is waiting in take; outcome[0] receives either
        // the value or what take threw.
        Thread taker = SynchronousChannelTest.waiting(outcome, 0, channel::take);
        channel.abort();
        taker.join(5000L);
        assertFalse(taker.isAlive());
        assertTrue(outcome[0] instanceof NdAsynchronousChannelAbortException);
        assertEquals(NdAsynchronousChannelAbortException.ABORT_ALL,
            ((NdAsynchronousChannelAbortException) outcome[0]).getAbortType());
    }

    @Test
    void putReachesTakerWhileGetterAlsoWaits() throws Exception {
        NdAsynchronousChannel channel = NdChannelFactory.newNdAsynchronousChannel();
        Object[] outcome = new Object[2];
        // The getter starts waiting before the taker, and both are expected to get "a", so the
        // getter's read must not keep the value from the taker.
        Thread getter = SynchronousChannelTest.waiting(outcome, 0, channel::get);
        Thread taker = SynchronousChannelTest.waiting(outcome, 1, channel::take);
        channel.put("a");
        taker.join(5000L);
        getter.join(5000L);
        boolean stuck = taker.isAlive();
        // A stuck taker is aborted before the assertion fails, so it does not stay blocked after
        // the test.
        if (stuck) {
            channel.abort();
        }
        assertFalse(stuck);
        assertEquals("a", outcome[0]);
        assertEquals("a", outcome[1]);
    }
}
