/*
 * Checks that an NdClock written with Java serialisation and read back can still be updated and
 * still reports a current timestamp and date.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quarilix.objects.java.NdCalendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class NdClockTest {
    @Test
    void clockReadBackFromAStreamKeepsTicking() throws Exception {
        NdClock clock = new NdClock(new NdCalendar(), 60_000L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(clock);
        }
        // The original is stopped once written, so only the copy is left running.
        clock.stopRunning(true);
        NdClock read = (NdClock) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        try {
            read.updateClock();
            assertNotNull(read.getCurrentTimestamp());
            assertNotNull(read.getCurrentDate());
        } finally {
            // The copy is stopped in finally, so a failed assertion leaves no running clock
            // behind.
            read.stopRunning(true);
        }
    }
}
