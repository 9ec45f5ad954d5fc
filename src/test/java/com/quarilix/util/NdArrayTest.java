/*
 * Checks that NdArray's sortQuick puts boxed Integer and Long values into ascending numeric order
 * in place, with the result read back through getArray.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class NdArrayTest {

    @Test
    void sortsIntegersAndLongsByValue() {
        // MAX_VALUE and MIN_VALUE sit side by side here because comparing them by int subtraction
        // would overflow and give the wrong order.
        NdArray integers = new NdArray(new Object[] {Integer.MAX_VALUE, 1, Integer.MIN_VALUE, -1}, false);
        integers.sortQuick();
        assertArrayEquals(new Object[] {Integer.MIN_VALUE, -1, 1, Integer.MAX_VALUE}, integers.getArray());
        NdArray longs = new NdArray(new Object[] {5L, -3L, 0L}, false);
        longs.sortQuick();
        assertArrayEquals(new Object[] {-3L, 0L, 5L}, longs.getArray());
    }
}
